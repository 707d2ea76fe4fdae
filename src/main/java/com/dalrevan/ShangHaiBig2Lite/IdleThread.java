/*
 * A thread whose run does nothing, so starting it ends at once.
 */
package com.dalrevan.ShangHaiBig2Lite;

final class IdleThread extends Thread {
    public final void run() {
    }
}
