// Stand-in for the AdMob SDK's obfuscated banner container "ac". The mediation code only passes it
// through to the manager's listener (t.b), so it holds nothing.
package com.google.ads;

public class ac {
}
