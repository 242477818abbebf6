package org.cocos2dx.javascript;

/** JavaScript interface bridge for communication between WebView and Android native code. */
final class AndroidBridgeInterface {}
