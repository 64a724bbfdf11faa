package magick;

/**
 * Stand-in for ImageMagick's Java binding (not in the project): names the image file to read.
 */
public class ImageInfo {
	private final String _fileName;

	public ImageInfo(String fileName) {
		_fileName = fileName;
	}

	String getFileName() {
		return _fileName;
	}
}
