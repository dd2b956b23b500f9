package com.dalvelia.examples;

import com.dalvelia.common.icons.IconProvider;
import com.dalvelia.icons.IIconsCache;
import com.dalvelia.icons.IconsAccess;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Prints the icon "source.icon" of this example's plugin.xml as is, as JPEG and scaled to 16x16; then
 * renders the SVG files of a folder through the icons cache, with the col.background gradient
 * recoloured (enabled) and as is (hover), writing the PNGs to the output folder.
 * Usage: IconsExample &lt;svg folder&gt; &lt;svg name&gt;... &lt;output folder&gt;
 */
public class IconsExample {

    public static void main(String[] args) throws Exception {
        IconProvider icons = IconProvider.getInstance();
        // -1 for width and height keeps the source size; a null type keeps the format.
        print("as is", icons.getIcon("source.icon", null, -1, -1, null));
        print("as JPEG", icons.getIcon("source.icon", "image/jpeg", -1, -1, null));
        print("16x16", icons.getIcon("source.icon", "image/png", 16, 16, null));

        // SVG names are looked up in the folder through this class loader.
        ClassLoader svgs = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() });
        IIconsCache cache = IconsAccess.getIcons();
        // The last argument is the output folder; the ones between are SVG names.
        String out = args[args.length - 1];
        Files.createDirectories(Paths.get(out));
        for (int i = 1; i < args.length - 1; i++) {
            write(out, "enabled-" + args[i], cache.getEnabledAsString(svgs, args[i], IIconsCache.Png));
            write(out, "hover-" + args[i], cache.getHoverAsString(svgs, args[i], IIconsCache.Png));
        }
    }

    static void print(String what, IconProvider.IconResource icon) throws Exception {
        // Decoded only to report the pixel size.
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(icon.img));
        System.out.println(what + ": " + icon.mimeType + " " + bi.getWidth() + "x" + bi.getHeight() + ", " + icon.img.length + " bytes");
    }

    static void write(String folder, String name, String dataUri) throws Exception {
        // A name ending in .svg gets .png.
        File png = new File(folder, name.replace(".svg", ".png"));
        // Keeps what follows the first comma of the data URI, the base64 payload.
        Files.write(png.toPath(), Base64.getDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1)));
        System.out.println(png + ": data URI of " + dataUri.length() + " characters");
    }
}
