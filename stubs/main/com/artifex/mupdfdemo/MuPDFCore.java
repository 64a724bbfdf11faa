package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Stand-in for the MuPDF renderer (not in the project): renders pages with Apache PDFBox.
 */
public class MuPDFCore {
	private final PDDocument _doc;
	private final PDFRenderer _renderer;

	public MuPDFCore(Context context, String path) throws Exception {
		_doc = Loader.loadPDF(new File(path));
		_renderer = new PDFRenderer(_doc);
	}

	public int countPages() {
		return _doc.getNumberOfPages();
	}

	/**
	 * Draws the patch (patchX, patchY, patchW, patchH) of the page, scaled to pageW x pageH, into bm.
	 */
	public synchronized void updatePage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
			int patchW, int patchH) throws Exception {
		PDRectangle box = _doc.getPage(page).getCropBox();
		BufferedImage img = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, patchW, patchH);
		g.translate(-patchX, -patchY);
		_renderer.renderPageToGraphics(page, g, pageW / box.getWidth(), pageH / box.getHeight());
		g.dispose();
		int w = Math.min(patchW, bm.getWidth()), h = Math.min(patchH, bm.getHeight());
		bm.setPixels(img.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
	}

	public void onDestroy() {
		try {
			_doc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
