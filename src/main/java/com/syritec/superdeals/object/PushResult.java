/*
 * Model of the push API answer: a list of PushInfo messages, each Serializable so it can travel
 * inside an Intent extra.
 */
package com.syritec.superdeals.object;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the push API.
 */
public class PushResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<PushInfo> pushInfos;

    public PushResult() {
    }

    /** One push message; passed to NotificationDispatcherActivity as the "pushInfo" extra. */
    public static class PushInfo implements Serializable {
        /**
         * A fixed version id keeps a serialized PushInfo readable by this class when it is read
         * back from the Intent.
         */
        private static final long serialVersionUID = 1L;

        /** Numeric, used as the notification id. */
        public String id;
        /** One of PushCons.promotion, PushCons.latest_buys, PushCons.youmaylike. */
        public String type;
        public String subject;
        public String detail;
        /** What a tap opens: an in-app superdeals:// link or a web page. */
        public String targetUrl;

        public PushInfo() {
        }
    }
}
