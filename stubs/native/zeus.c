/* Stand-in for the product's native library libzeus.so, which the first commit does not hold.
 * ApplicationProxy.attachBaseContext calls System.loadLibrary("zeus"); this empty library lets that line run.
 * It exports nothing: ZeusCore is written in Java and the real native calls (such as ExitGuard.setNativeInit)
 * are never made by it. */
int zeus_stub_loaded = 1;
