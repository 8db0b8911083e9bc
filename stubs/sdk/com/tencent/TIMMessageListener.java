// Small working replacement of the Tencent IM SDK (in-process chat cloud), written from the project's calls.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to keep the batch from the listeners added after this one. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
