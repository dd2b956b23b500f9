/*
 * Icon source backed by class-loader resources. A map from icon name to resource path gives the
 * type, which is the text after the path's last dot, and the bytes read from the classpath.
 */
package com.dalvelia.common.icons;

import com.dalvelia.utils.file.FileUtils;

import java.io.InputStream;
import java.util.Map;

public class IconSource implements IIconSource {

  protected Map<String, String> resources;

  public void setResources(Map<String, String> res) {
    this.resources = res;
  }

  public String getType(String name) {
    String resource = resources.get(name);
    if (resource == null) {
      return null;
    }
    // "icons/save.png" gives "png"; a path with no dot gives the whole path.
    return resource.substring(resource.lastIndexOf('.') + 1);
  }

  public byte[] getContent(String name) {
    String resource = resources.get(name);
    if (resource == null) {
      return null;
    }
    InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
    byte[] content = FileUtils.readFile(in);
    // If closing the stream throws, the content already read is discarded and null is returned.
    try {
      in.close();
      return content;
    } catch (Throwable th) {
      th.printStackTrace();
    }
    return null;
  }

}
