// Stand-in for CraftAR (CraftARContentVideo): a video content and its URI.
package com.craftar;

public class CraftARContentVideo extends CraftARContent {
	public String mVideoUri;

	public CraftARContentVideo(String videoUri) {
		mVideoUri = videoUri;
	}
}
