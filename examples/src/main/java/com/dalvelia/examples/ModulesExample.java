/*
 * Prints a small module tree: each module's name with the pixel size and byte length of its about
 * image.
 */
package com.dalvelia.examples;

import com.dalvelia.modules.IModule;
import com.dalvelia.modules.Module;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * Builds a module with one sub-module and prints their names and the size of the about image.
 */
public class ModulesExample {

    public static void main(String[] args) throws Exception {
        // An anonymous subclass whose initializer adds the sub-module while the object is being
        // built.
        Module viewer = new Module(Module.class, "Viewer") {
            {
                addSubModule(new Module("Reporting"));
            }
        };
        print(viewer, "");
    }

    static void print(IModule module, String indent) throws Exception {
        byte[] img = module.getAboutImage();
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img));
        System.out.println(indent + module.getName() + ": about image " + bi.getWidth() + "x" + bi.getHeight()
                + " (" + img.length + " bytes)");
        for (IModule sub : module.getSubModules()) {
            // Each level indents two more spaces, so Reporting prints under Viewer with two
            // leading spaces.
            print(sub, indent + "  ");
        }
    }
}
