/*
 * Builds the list of collage templates of one type by listing the asset folder collage/<type> and
 * treating each entry name as a numeric template id. Each template loads its config JSON and is
 * kept only when it has a product config for minPhotos, with its thumbnail id set to minPhotos.
 */
package com.zalratec.motionsticker.poster;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.template.CollageTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Template loader for collage module.
 */
public class PosterTemplateLoader {

	public static List<CollageTemplate> loadTemplates(String collageType, Context context, int minPhotos, boolean hasMask) {
		ArrayList<CollageTemplate> templates = new ArrayList<CollageTemplate>();

		AssetManager assetManager = context.getAssets();

		try {
			String collageFolder = "collage/" + collageType;
			String[] files = assetManager.list(collageFolder);

			if (files != null && files.length > 0) {
				for (String f : files) {
					if (collageType.equals("collage_simple11")) {
						// templates 207 and 208 are only listed once present in the poster finish sequence
						if ((f.equalsIgnoreCase("207") && !PosterDownloadConfig.getPosterFinishSeq().contains(String.valueOf(1)))
								|| (f.equalsIgnoreCase("208") && !PosterDownloadConfig.getPosterFinishSeq().contains(String.valueOf(3))))
							continue;
					}
					if (TextUtils.isEmpty(f))
						continue;
					// Entry names must parse as integers; Integer.valueOf throws
					// NumberFormatException otherwise, and that is not caught by the IOException
					// handler.
					CollageTemplate template = new CollageTemplate(Integer.valueOf(f), collageType);
					template.loadConfigJson(context);
					if (template.hasProductConfig(context, minPhotos)) {
						template.setThumbnailId(minPhotos);
						templates.add(template);
					}
				}
			}
		}
		catch (IOException e) {
			// On an IOException the templates added so far are returned.
			e.printStackTrace();
		}

		return templates;
	}

}
