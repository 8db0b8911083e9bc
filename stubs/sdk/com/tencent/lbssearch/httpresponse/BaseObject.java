// Stand-in for the Tencent LBS search web service: the common type of its answers.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
