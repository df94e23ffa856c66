// Stand-in for Fabric's client entrypoint type: the loader calls it once the client exists.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
