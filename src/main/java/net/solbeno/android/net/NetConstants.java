package net.solbeno.android.net;

/**
 * Same constants as {@link C}, so NetConstants.Location is C.Location.
 */
public class NetConstants extends C {
}
