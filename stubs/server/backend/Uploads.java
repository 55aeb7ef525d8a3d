package backend;

import java.util.Arrays;
import java.util.Base64;

import static backend.Backend.row;

/** File uploads (base64 form fields) and GetImageByID; the stored files are served by Backend. */
class Uploads {

	static void register(final Backend b) {
		// Answers [{"imageurl":"<url>"}]; a bad synnum still gets brackets, so the callers' cut holds.
		String denied = "[{\"error\":\"synnum\"}]";
		Backend.Handler upload = form -> b.json(Arrays.asList(row("imageurl",
				b.storeFile(form.get("ImagefileName"), form.get("byteFileStream")))));
		b.register("UploadImage", upload, denied);
		b.register("Upload_File", upload, denied);

		// A photo into a class album: the file, plus a row in "photos" (type = album id).
		b.register("FileUploadImage", form -> {
			String url = b.storeFile(form.get("ImagefileName"), form.get("byteFileStream"));
			b.add("photos", "id", row("albumid", form.get("type"), "classid", form.get("classid"),
					"comid", form.get("comid"), "title", form.get("title"), "lastman", form.get("lastman"),
					"photourl", url, "addtime", Backend.now()));
			return b.json(Arrays.asList(row("imageurl", url)));
		}, denied);

		b.register("GetImageByID", form -> {
			byte[] data = b.file(form.get("id"));
			return data == null ? "" : Base64.getEncoder().encodeToString(data);
		});
	}
}
