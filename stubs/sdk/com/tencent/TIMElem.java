// Small working replacement of the Tencent IM SDK (in-process chat cloud), written from the project's calls.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
