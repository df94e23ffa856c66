// Stand-in for Fabric Loader's start: a Java agent that boots Mixin with every mod's config and weaves classes as they load.
package net.fabricmc.loader.standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandinAgent {
    private StandinAgent() {}

    /**
     * Fabric starts through its own launcher and class loader, not a Java agent; here every class
     * not loaded by the bootstrap loader passes this transformer.
     */
    public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : StandinLoader.INSTANCE.mixinConfigs()) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer) StandinMixinService.transformerFactory.createTransformer();
        // Only Mixin weaves here; Fabric's class loading also applies mods' access wideners and
        // strips members marked for the other side.
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Classes of the JDK, Mixin, ASM and this loader are never targets.
                if (loader == null || name == null || name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/")
                        || name.startsWith("com/sun/") || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")
                        || name.startsWith("net/fabricmc/loader/")) return null;
                String className = name.replace('/', '.');
                try {
                    byte[] woven = transformer.transformClassBytes(className, className, bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable error) {
                    // The JVM would load the class unwoven; the game stops instead.
                    System.err.println("Cannot apply the mixins of " + className + ":");
                    error.printStackTrace();
                    System.exit(1);
                    return null;
                }
            }
        });
    }
}
