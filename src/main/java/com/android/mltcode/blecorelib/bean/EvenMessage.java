package com.android.mltcode.blecorelib.bean;

/**
 * Events BraceletManager posts on the default EventBus when the link to the band changes.
 */
public class EvenMessage {

    public static class BLEConnect {
        /** The band is connected and the command sender is ready. */
        public static class Connected {
        }

        /** The link was closed on purpose (disconnect or unbind). */
        public static class Disconnected {
        }

        /** The band went away while connected. */
        public static class LinkLoss {
        }

        /** The connection could not be started. */
        public static class Error {
        }

        /** The device found is not a band the library can drive. */
        public static class NotSupported {
        }
    }
}
