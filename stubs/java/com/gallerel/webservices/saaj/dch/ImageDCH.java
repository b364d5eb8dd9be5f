/*
 * Stand-in for the maker's SAAJ library: the activation data content handler for
 * image/jpeg, image/gif and image/png attachments. The content is a
 * java.awt.Image read by javax.imageio; an Image is written in the format of the
 * MIME type.
 */
package com.gallerel.webservices.saaj.dch;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.imageio.ImageIO;

public class ImageDCH implements DataContentHandler {

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { new ActivationDataFlavor(Image.class, "image/*", "Image") };
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds)
        throws UnsupportedFlavorException, IOException {
        if (!flavor.getRepresentationClass().isAssignableFrom(BufferedImage.class)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        return ImageIO.read(ds.getInputStream());
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        if (!(obj instanceof Image)) {
            throw new IOException("cannot write " + obj + " as " + mimeType);
        }
        String format = mimeType.substring(mimeType.indexOf('/') + 1);
        int semi = format.indexOf(';');
        if (semi >= 0) {
            format = format.substring(0, semi);
        }
        Image image = (Image) obj;
        BufferedImage buffered;
        if (image instanceof BufferedImage && !"jpeg".equals(format.trim())) {
            buffered = (BufferedImage) image;
        } else {
            // jpeg has no alpha channel; draw into a plain RGB image
            buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                         BufferedImage.TYPE_INT_RGB);
            Graphics g = buffered.getGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        if (!ImageIO.write(buffered, format.trim(), os)) {
            throw new IOException("no image writer for " + mimeType);
        }
    }
}
