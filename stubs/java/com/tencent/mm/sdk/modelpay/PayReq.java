/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk) for this project, written from the app's
 * calls. The real SDK is not available here. The app only creates an IWXAPI and declares a
 * PayReq field; it makes no WeChat call and fills no request, so this stand-in offers no payment
 * at all (nothing can be paid through it).
 */
package com.tencent.mm.sdk.modelpay;

/**
 * A WeChat payment request. The app declares one but sets none of its fields.
 */
public class PayReq {
}
