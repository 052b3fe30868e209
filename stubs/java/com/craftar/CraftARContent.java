// Stand-in for CraftAR (CraftARContent): one content of an AR item.
package com.craftar;

public abstract class CraftARContent {
}
