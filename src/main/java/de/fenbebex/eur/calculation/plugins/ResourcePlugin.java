/*
 * Supplies a titled plugin whose contents are read once, in the constructor, from a classpath
 * resource found relative to this class, with each line ending in '\n'. getPluginContents then
 * returns that same buffer.
 */
package de.fenbebex.eur.calculation.plugins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ResourcePlugin extends AbstractEurPlugin{
	private String title;
	private URL resource;
	private StringBuffer contents;
	
	public ResourcePlugin(String title, String resource){
		this.title=title;
		this.resource=getClass().getResource(resource);
		URLConnection con=null;
		try{
			con=this.resource.openConnection();
			int size=con.getContentLength();
			// Content length is negative when unknown, so the buffer then starts at its default
			// capacity.
			contents=size>=0?new StringBuffer(size):new StringBuffer();
			BufferedReader b=new BufferedReader(new InputStreamReader((InputStream)con.getContent()));
			String line;
			while((line=b.readLine())!=null){
				contents.append(line);
				contents.append('\n');
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public StringBuffer getPluginContents(){
		return contents;
	}

	public String getPluginTitle(){
		return title;
	}
}
