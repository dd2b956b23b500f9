/*
 * Module that always reports itself available, reads its about image through the class loader of
 * its stored class, and keeps child modules that share that class.
 */
package com.dalvelia.modules;

import com.dalvelia.utils.file.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Module implements IModule {

	protected Class<?> clazz;
	protected String name;
	protected String aboutImgResName = "icons/about.png";
	
	protected ArrayList<IModule> subModules = new ArrayList<IModule>();
	
	@SuppressWarnings("unused")
	private Module(){
		
	}
	
	public Module( Class<?> clazz, String name ){
		this.clazz = clazz;
		this.name = name;
	}
	
	public Module(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isAvailable(){
		return true;
	}

	@Override
	public byte[] getAboutImage() {
		// The class loader resolves the path from the classpath root rather than from the package
		// of clazz, so clazz must be set before this call.
		InputStream in = clazz.getClassLoader().getResourceAsStream(aboutImgResName);
		byte[] content = FileUtils.readFile(in);
		try{
			in.close();
		}catch(Exception x){}
		return content;
	}

	public void setAboutImgResName(String aboutImgResName) {
		this.aboutImgResName = aboutImgResName;
	}

	@Override
	public List<IModule> getSubModules() {
		return subModules;
	}
	
	protected Module addSubModule( Module module ){
		// The child takes this module's class, so its about image loads through the same class
		// loader.
		module.clazz = this.clazz;
		subModules.add(module);
		return module;
	}
}
