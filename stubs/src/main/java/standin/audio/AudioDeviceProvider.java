// Stand-in for the system's sound card as Java Sound sees it: offers the one stand-in output device.
package standin.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class AudioDeviceProvider extends MixerProvider {
    private static final AudioDevice DEVICE = new AudioDevice();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {AudioDevice.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !info.equals(AudioDevice.INFO)) throw new IllegalArgumentException("Not this provider's mixer: " + info);
        return DEVICE;
    }
}
