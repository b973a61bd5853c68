package edu.tellavik.connjur.wb.gui;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Images the GUI loads from the jar, read once and shared.
 */
public class ImageFactory {

    /**
     * The program's logo, relative to this class's package.
     */
    public static final String LOGO = "images/logo.png";

    private static ImageFactory instance = null;

    private final Image logoImage;

    public static synchronized ImageFactory get() {
        if (instance == null) {
            instance = new ImageFactory();
        }
        return instance;
    }

    private ImageFactory() {
        logoImage = read(LOGO);
    }

    private static Image read(String name) {
        URL url = ImageFactory.class.getResource(name);
        if (url == null) {
            throw new RuntimeException("ImageFactory bad program construction, missing " + name);
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            throw new RuntimeException("ImageFactory cannot read " + name, e);
        }
    }

    /**
     * @return the logo, for the window icon and the splash
     */
    public Image getLogoImage() {
        return logoImage;
    }
}
