/*
 * Serves local files over HTTP on the loopback interface, port 8081, taking the request path as an
 * absolute file path. A folder holding src_m3u8 gets a rewritten playlist whose segments point
 * back at this server; other files are streamed with single-range support.
 */
package com.eltalin.asynctask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地播放服务：http://127.0.0.1:8081/<绝对路径> 返回该文件（支持 Range），
 * m3u8 下载的文件夹返回指向本地 n.ts 的播放列表
 */
public class M3u8Server extends NanoHTTPD {

	private static M3u8Server server;

	private M3u8Server() {
		super("127.0.0.1", 8081);
	}

	/**
	 * synchronized so concurrent callers start at most one server; a failed start resets the field
	 * so a later call tries again.
	 */
	public static synchronized void execute() {
		if (server == null) {
			try {
				server = new M3u8Server();
				// true runs the listener as a daemon thread, so it does not keep the process
				// alive.
				server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			} catch (IOException e) {
				server = null;
				e.printStackTrace();
			}
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		File file = new File(session.getUri());
		try {
			if (file.isDirectory() && new File(file, "src_m3u8").exists()) {
				return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
						playlist(file));
			}
			if (!file.isFile()) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
			}
			return fileResponse(file, session.getHeaders().get("range"));
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT,
					e.getMessage());
		}
	}

	/**
	 * src_m3u8 中的第 n 个分片地址换成本地的 n.ts
	 */
	private String playlist(File dir) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(new File(dir, "src_m3u8")));
		try {
			String line;
			int n = 0;
			while ((line = reader.readLine()) != null) {
				// Tags and blank lines are copied unchanged; each other line is a segment URI,
				// replaced in order, so the third segment becomes <dir>/2.ts on this server.
				if (line.length() > 0 && !line.startsWith("#")) {
					line = "http://127.0.0.1:8081" + dir.getAbsolutePath() + "/" + (n++) + ".ts";
				}
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	private Response fileResponse(File file, String range) throws IOException {
		long length = file.length();
		long start = 0, end = length - 1;
		// For a 1000-byte file, "bytes=100-" gives start 100 and end 999, 900 bytes; an end past
		// the file is clamped to 999.
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", 2);
			if (se[0].length() > 0) {
				start = Long.parseLong(se[0]);
			}
			if (se.length > 1 && se[1].length() > 0) {
				end = Math.min(Long.parseLong(se[1]), length - 1);
			}
			// A start beyond the end, such as "bytes=500-200", is refused with 416 and the total
			// length in Content-Range.
			if (start > end) {
				Response res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE,
						NanoHTTPD.MIME_PLAINTEXT, "");
				res.addHeader("Content-Range", "bytes */" + length);
				return res;
			}
		}
		InputStream in = new FileInputStream(file);
		// After skipping to start, the fixed length end - start + 1 makes the response stop at
		// end.
		in.skip(start);
		Response res = newFixedLengthResponse(range == null ? Response.Status.OK
				: Response.Status.PARTIAL_CONTENT, "video/mp4", in, end - start + 1);
		res.addHeader("Accept-Ranges", "bytes");
		if (range != null) {
			res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		return res;
	}
}
