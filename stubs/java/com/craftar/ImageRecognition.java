// Stand-in for CraftAR (ImageRecognition): the collection listener.
package com.craftar;

public abstract class ImageRecognition {
	public interface SetCollectionListener {
		void collectionReady();

		void setCollectionFailed(CraftARError error);
	}
}
