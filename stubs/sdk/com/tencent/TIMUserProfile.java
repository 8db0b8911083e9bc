// Small working replacement of the Tencent IM SDK (in-process chat cloud), written from the project's calls.
package com.tencent;

/** There is no profile service: the nick name is the identifier. */
public class TIMUserProfile {
    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getNickName() {
        return identifier;
    }
}
