/*
 * Supplies a titled plugin whose contents are the lines of a local file, reread on every
 * getPluginContents call, with each line ending in '\n'.
 */
package de.fenbebex.eur.calculation.plugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FilePlugin extends AbstractEurPlugin{
	private String title;
	private File file;
	
	public FilePlugin(String title, String filename){
		this.title=title;
		this.file=new File(filename);
	}

	public StringBuffer getPluginContents(){
		long size=file.length();
		// The file length only presizes the buffer, and a missing file reports length zero.
		StringBuffer res=new StringBuffer((int)size);
		BufferedReader b=null;
		try{
			b=new BufferedReader(new FileReader(file));
			String line;
			while((line=b.readLine())!=null){
				res.append(line);
				res.append('\n');
			}
		}catch(Exception e){
			//	bei Lesefehlern wird der bis dahin gelesene Inhalt geliefert
		}finally{
			if(b!=null)try{b.close();}catch(Exception e){}
		}
		return res;
	}

	public String getPluginTitle(){
		return title;
	}
}
