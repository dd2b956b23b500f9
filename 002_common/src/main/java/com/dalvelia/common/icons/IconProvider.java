/*
 * Serves icons addressed as "source.icon". The part before the first dot picks an IIconSource from
 * the extension map built in the constructor, and the rest names the icon within that source.
 * getIcon asks the source for the icon's format and bytes, then keeps, re-encodes or scales them.
 * It stores the result in a cache shared through the static instance. mapMimeType and
 * remapMimeType translate between MIME strings and the short format names that sources report.
 */
package com.dalvelia.common.icons;

import com.dalvelia.osgi.OSGIFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class IconProvider {

  // static instance
  protected static final IconProvider instance = new IconProvider();

  public static IconProvider getInstance() {
    return instance;
  }

  /**
   * Result holder: img holds the encoded bytes, and mimeType is filled in by whichever getIcon
   * branch produced them.
   */
  public static class IconResource {
    public byte[] img;
    public String mimeType;
  };

  protected Map<String, IconResource> cache;
  /**
   * Keyed by each extension's name attribute, as returned by IconSourceOSGIHandler.getKey.
   */
  protected Map<String, IIconSource> sources;

  public IconProvider() {
    cache = new HashMap<String, IconProvider.IconResource>();
    sources = OSGIFactory.createExtensionsMap(IIconSource.ExtPt,
        new IconSourceOSGIHandler());
  }

  /**
   * Returns the icon "source.icon", converted to the given mime type and,
   * if width and height are given, scaled to that size. Results are cached.
   */
  public IconResource getIcon(final String name,
                              String mimeType,
                              int width,
                              int height,
                              Map<String, String> commands)
      throws IOException {
    // Example: "app.save", "image/png", 32, 32 gives "app.save_image/png_32_32". Lookups that
    // return null are never cached, so they repeat on every call.
    final String key = name + "_" + mimeType + "_" + width + "_" + height;
    IconResource res = cache.get(key);
    if (res != null) {
      return res;
    }

    // Splits at the first dot, so "app.save.small" gives source "app" and icon "save.small". A
    // name with no dot looks up icon "".
    int idx = name.indexOf('.');
    final String src = (idx >= 0 ? name.substring(0, idx) : name);
    final String ico = (idx >= 0 ? name.substring(idx + 1) : "");

    IIconSource source = sources.get(src);
    if (source == null) {
      return null;
    }

    String typ = source.getType(ico);
    if (typ == null) {
      return null;
    }
    res = new IconResource();
    res.img = source.getContent(ico);

    if (mimeType != null) {
      // Only an unchanged format at natural size (-1, -1) keeps the source bytes.
      if (typ.equals(mapMimeType(mimeType)) && (width == -1) && (height == -1)) {
        res.mimeType = mimeType;
      } else {
        // Either dimension at -1 means natural size, so width 32 with height -1 is converted but
        // not scaled.
        if ((width == -1) || (height == -1)) {
          res.img = convertIcon(res, mimeType);
        } else {
          res.img = resizeIcon(res, mimeType, width, height);
        }
      }
    } else {
      // With no requested type, the source bytes are returned unchanged and labelled from the
      // source's format. An unrecognised extension leaves mimeType null.
      res.mimeType = remapMimeType(typ);
    }
    // put in cache
    cache.put(key, res);
    return res;
  }

  protected byte[] convertIcon(IconResource res, String mimeType) throws IOException {
    byte[] image = res.img;
    String compression = mapMimeType(mimeType);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    BufferedImage bi = javax.imageio.ImageIO.read(new ByteArrayInputStream(image));
    // Drawing onto an opaque white-filled BGR image turns any transparency white before encoding.
    BufferedImage conv = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
    ((Graphics2D)conv.getGraphics()).setBackground(Color.white);
    ((Graphics2D)conv.getGraphics()).fillRect(0, 0, bi.getWidth(), bi.getHeight());
    conv.getGraphics().drawImage(bi, 0, 0, null);
    ImageIO.write(conv, compression, b);
    image = b.toByteArray();
    res.mimeType = mimeType;
    return image;
  }

  protected byte[] resizeIcon(IconResource res,
                              String mimeType,
                              int width,
                              int height)
      throws IOException {
    byte[] image = res.img;
    InputStream in = new ByteArrayInputStream(image);
    BufferedImage bi = ImageIO.read(in);
    // The image is stretched to exactly width by height, so its aspect ratio is not kept.
    Image si = bi.getScaledInstance(width, height, BufferedImage.SCALE_SMOOTH);
    BufferedImage ri = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    ((Graphics2D)ri.getGraphics()).setBackground(Color.white);
    ((Graphics2D)ri.getGraphics()).fillRect(0, 0, width, height);
    ri.getGraphics().drawImage(si, 0, 0, null);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ImageIO.write(ri, mapMimeType(mimeType), bout);
    res.mimeType = mimeType;
    return bout.toByteArray();
  }

  /**
   * Matches by substring in the order jpeg, png, svg. Anything else, such as "image/gif" or
   * "image/jpg", maps to "jpg".
   */
  public static String mapMimeType(final String mimeType) {
    if (mimeType == null) {
      return null;
    }
    // image
    if (mimeType.contains("jpeg")) {
      return "jpg";
    }
    if (mimeType.contains("png")) {
      return "png";
    }
    if (mimeType.contains("svg")) {
      return "svg";
    }
    return "jpg";
  }

  /**
   * Inverse of mapMimeType for the three known names only; any other type yields null.
   */
  public static String remapMimeType(final String type) {
    if (type == null) {
      return null;
    }
    // image
    if (type.equals("jpg")) {
      return "image/jpeg";
    }
    if (type.equals("png")) {
      return "image/png";
    }
    if (type.equals("svg")) {
      return "image/svg+xml";
    }
    return null;
  }

}
