package com.privilin.cnrvideo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
	/** The offline list labels a row "[SD卡]" when its path contains the card root. */
	@Test
	public void flashFolderExistsAndIsNotOnTheCard() {
		String flash = SdCard.getTestVideoPath(RuntimeEnvironment.getApplication());
		String root = SdCard.getExSdCardRoot();
		assertTrue(new File(flash).isDirectory());
		assertFalse(root.isEmpty() || (flash + "/1").contains(root));
		assertTrue(SdCard.getTestExVideoPath().startsWith(root));
	}
}
