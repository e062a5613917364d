package com.jallerix.lm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.acg5.index.AppTestBase;

import com.jallerix.lm.download.DownloadService;
import com.jallerix.lm.morethreads.db.DownloadedTable;
import com.jallerix.lm.morethreads.tool.DataCentre;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.SiteServer;

public class DataCentreTest extends AppTestBase {

	@Test
	public void downloadsIntoItsPathOnce() throws Exception {
		DownloadService service = Robolectric.setupService(DownloadService.class);
		final String url = SERVER.host() + "media/2/0/1.mp4";
		DataCentre.getInstance().addDownloadTask("ad.mp4", url);
		assertTrue(service.hasDownList(url));
		waitFor(() -> DownloadedTable.dao.isStoreByUrl(url) && !service.hasDownList(url));
		File file = new File(DataCentre.getInstance().path, "ad.mp4");
		assertArrayEquals(SiteServer.media("2/0/1"), Files.readAllBytes(file.toPath()));

		DataCentre.getInstance().addDownloadTask("ad.mp4", url);
		assertFalse(service.hasDownList(url));
	}
}
