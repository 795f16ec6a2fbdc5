/*
 * Maps a campaign identifier to two locations under the app's external cache: a zip file in the
 * "fa_in" directory and an extracted folder holding index.html in "fa_out". init must run first,
 * because both directory fields start null and every path method builds on them; before init, new
 * File(null, name) yields a bare relative path. Both locations use the same sanitized name, so
 * they stay paired, and deleteCampaign removes both.
 */
package com.dorbevex.android.internal.network;

import android.content.Context;

import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.FileUtils;

import java.io.File;

public class CampaignFiles {

	private static final DebugLogger logger = new DebugLogger(CampaignFiles.class);
	private static File inDir = null;
	private static File outDir = null;

	public static void init(Context context) {
		inDir = new File(context.getExternalCacheDir(), "fa_in");
		if(!inDir.exists()) {
			inDir.mkdirs();
		}
		outDir = new File(context.getExternalCacheDir(), "fa_out");
		if(!outDir.exists()) {
			outDir.mkdirs();
		}
		logger.debug("INDEX OUTPUT :" + outDir.getAbsolutePath());
	}

	public static String getIndexUrl(String campaignIdentifier) {
		return "file://" + getCampaignDir(campaignIdentifier).getAbsolutePath() + "/index.html";
	}

	public static File getCampaignDir(String campaignIdentifier) {
		return new File(outDir, sanitizeName(campaignIdentifier));

	}

	private static String sanitizeName(String name) {
		// Any character other than ASCII letters, digits, '-', '_' and '.' becomes '_', so
		// "camp/42 a" maps to "camp_42_a".
		return name.replaceAll("[^a-zA-Z0-9-_\\.]", "_" );
	}

	public static File getZipFile(String campaignIdentifier) {
		return new File(inDir, sanitizeName(campaignIdentifier) + ".zip");
	}

	/**
	 * Only template campaigns need files, and any other campaign type counts as ready. A template
	 * campaign is ready only when its extracted folder and the index.html inside it both exist.
	 */
	public static boolean isCampaignReady(Campaign campaign) {


		if(campaign instanceof InAppTemplateCampaign) {
			File indexHtml = getCampaignDir(campaign.getIdentifier());
			if(!indexHtml.exists()) {
				return false;
			}

			indexHtml = new File(indexHtml.getAbsolutePath() + "/index.html");
			if(!indexHtml.exists()) {
				return false;
			}
		} else {
			return true;
		}

		return true;
	}

	/**
	 * The zip and the folder are handled independently, so a missing zip does not stop the folder
	 * deletion, and failures are only logged.
	 */
	public static void deleteCampaign(String identifier) {
		File zipFile = getZipFile(identifier);
		File outLocation = getCampaignDir(identifier);
		if(zipFile.exists()) {
			if(zipFile.delete()) {
				logger.debug("Zip file for this identifier campaign " + identifier + " deleted.");
			} else {
				logger.debug("Zip file for this identifier campaign " + identifier + " could not be deleted.");
			}
		}
		if(outLocation.exists()) {

			if(FileUtils.deleteRecursively(outLocation)) {
				logger.debug("Folder with this identifier campaign " + identifier + " deleted.");
			} else {
				logger.debug("Folder with this identifier campaign " + identifier + " could not be deleted.");
			}
		}
	}
}
