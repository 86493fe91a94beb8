package com.elnorex.phonelocation.net.net;

/**
 * Body of a server call that needs nothing but the caller's token.
 */
public class BaseDto {
}
