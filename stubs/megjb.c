/*
 * Stand-in for libmegjb.so, the native library of a carrier's billing SDK, which CmgameApplication
 * loads at start. It exports nothing: it only lets System.loadLibrary("megjb") succeed.
 */
