/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk) for this project, written from the app's
 * calls. The real SDK is not available here. The app only creates an IWXAPI and declares a
 * PayReq field; the pay screen asks whether WeChat is installed. A payment service: this stand-in
 * answers that it is not, so nothing can be paid through it.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Handle on the WeChat app.
 */
public interface IWXAPI {

	boolean isWXAppInstalled();
}
