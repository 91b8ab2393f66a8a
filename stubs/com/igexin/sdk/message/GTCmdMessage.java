// Stand-in for the Getui push SDK (com.igexin.sdk): the push cloud cannot be reached here; it delivers what a test or the start sends through it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
