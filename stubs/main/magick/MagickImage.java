package magick;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for ImageMagick's Java binding (not in the project): reads the image with javax.imageio,
 * whose TwelveMonkeys JPEG reader also takes CMYK JPEG. getColorspace() answers 12 for CMYK, 1
 * (RGB) otherwise, as ImageMagick numbers them.
 */
public class MagickImage {
	private static final int CMYK_COLORSPACE = 12, RGB_COLORSPACE = 1;
	private BufferedImage _image;
	private final int _colorspace;

	private MagickImage(BufferedImage image, int colorspace) {
		_image = image;
		_colorspace = colorspace;
	}

	public MagickImage(ImageInfo info) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(new File(info.getFileName()));
		if (in == null)
			throw new IOException("can not read " + info.getFileName());
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new IOException("no reader for " + info.getFileName());
			ImageReader reader = readers.next();
			reader.setInput(in);
			ImageTypeSpecifier raw = reader.getRawImageType(0);
			boolean cmyk = raw != null && raw.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_CMYK;
			_colorspace = cmyk ? CMYK_COLORSPACE : RGB_COLORSPACE;
			_image = reader.read(0);
			reader.dispose();
		} finally {
			in.close();
		}
	}

	public int getColorspace() {
		return _colorspace;
	}

	public int getWidth() {
		return _image.getWidth();
	}

	public int getHeight() {
		return _image.getHeight();
	}

	public MagickImage scaleImage(int width, int height) {
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(_image, 0, 0, width, height, null);
		g.dispose();
		return new MagickImage(scaled, _colorspace);
	}

	/**
	 * Converts the pixels to sRGB where the reader left them in another colour space.
	 */
	public boolean transformRgbImage(int colorspace) {
		if (_image.getColorModel().getColorSpace().getType() != ColorSpace.TYPE_RGB) {
			BufferedImage rgb = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			new ColorConvertOp(null).filter(_image, rgb);
			_image = rgb;
		}
		return true;
	}

	/**
	 * The pixels as ARGB, row by row.
	 */
	public int[] getPixels() {
		return _image.getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());
	}
}
