/*
 * Holds the settings of one photo edit, from filter choice through tone adjustments to crop and
 * straightening, and stores them in a plain text file of key=value lines. save writes the fields
 * one per line. load reads such a file back into an existing instance, setting only the keys it
 * finds, so save followed by load restores every value that save wrote.
 */
package com.pellevan.inmage.edit;

import android.graphics.RectF;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Params {
    public int      filterIndex;
    public float    filterIntensity;
    public float    exposure;
    public float    contrast;
    public float    tone;
    public float    fade;
    public float    vignette;
    public float    highlights;
    public float    shadows;
    public int      noiseIndex;
    public float    noiseIntensity;    
    public int      cropIndex;
    public RectF    cropRect;
    public int      straightenBaseRotation;
    public float    straightenRotation;
    
    /**
     * Defaults: filter intensity, noise intensity and contrast start at 1, every other number at
     * 0, and cropRect is null, so save writes no crop line.
     */
    public Params() {
		filterIndex = 0;
		filterIntensity = 1;
		exposure = 0;
		contrast = 1;
		tone = 0;
		fade = 0;
		vignette = 0;
		highlights = 0;
		shadows = 0;
		noiseIndex = 0;
		noiseIntensity = 1;
		cropIndex = 0;
		cropRect = null;
		straightenBaseRotation = 0;
		straightenRotation = 0;
	}
    
    /**
     * Creates or overwrites the file. Returns true once all lines are written and the file is
     * closed, and false on any IOException, which is only logged.
     */
    public boolean save(String filename) {
    	try {
    		 FileWriter fileWriter =  new FileWriter(new File(filename)); 
             BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
                     
             bufferWriter.write("filterIndex=" + filterIndex); bufferWriter.newLine();
             bufferWriter.write("filterIntensity=" + filterIntensity); bufferWriter.newLine();
             bufferWriter.write("straightenBaseRotation=" + straightenBaseRotation); bufferWriter.newLine();
             bufferWriter.write("straightenRotation=" + straightenRotation); bufferWriter.newLine();
             if(cropRect != null) {
            	 // Crop is stored as left;top;right;bottom in one value, for example
            	 // cropRect=0.1;0.2;0.9;0.8, and the whole line is left out when cropRect is null.
            	 bufferWriter.write("cropRect=" + cropRect.left + ";" + cropRect.top + ";" + cropRect.right + ";" + cropRect.bottom); bufferWriter.newLine();
             }
             bufferWriter.write("exposure=" + exposure); bufferWriter.newLine();
             bufferWriter.write("contrast=" + contrast); bufferWriter.newLine();
             bufferWriter.write("fade=" + fade); bufferWriter.newLine();
             bufferWriter.write("vignette=" + vignette); bufferWriter.newLine();
             // The key is highlight, singular, while the field is highlights; load matches the
             // same singular key, so the two must change together.
             bufferWriter.write("highlight=" + highlights); bufferWriter.newLine();
             bufferWriter.write("shadows=" + shadows); bufferWriter.newLine();
             bufferWriter.write("noiseIndex=" + noiseIndex); bufferWriter.newLine();
             bufferWriter.write("noiseIntensity=" + noiseIntensity); bufferWriter.newLine();
             bufferWriter.write("tone=" + tone); bufferWriter.newLine();
             bufferWriter.close();
         } catch(IOException e) {
              Log.e("Exception", "File write failed: " + e.toString());
              return false;
         }
    		
    	return true;
    }
    
    /**
     * Fields whose keys are absent from the file keep their current values, so loading into a
     * fresh instance fills the gaps with constructor defaults. Returns false on an IOException,
     * and any fields already read before it stay changed.
     */
    public boolean load(String filename) {
    	try {
	    	 File fileEvents = new File(filename);
	         BufferedReader brEvents = new BufferedReader(new FileReader(fileEvents));
	         String line;
	         while ((line = brEvents.readLine()) != null) {
	        	 String[] elements = line.split("=");
	        	 // Only lines with exactly one '=' are read; other lines and unknown keys are
	        	 // skipped without notice.
	        	 if(elements.length == 2) {
	        		 if(elements[0].compareTo("filterIndex") == 0)
	        			 filterIndex = Integer.parseInt(elements[1]);
	        		 else if(elements[0].compareTo("filterIntensity") == 0)
	        			 filterIntensity = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("exposure") == 0)
	        			 exposure = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("contrast") == 0)
	        			 contrast = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("fade") == 0)
	        			 fade = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("vignette") == 0)
	        			 vignette = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("highlight") == 0)
	        			 highlights = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("shadows") == 0)
	        			 shadows = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("noiseIndex") == 0)
	        			 noiseIndex = Integer.parseInt(elements[1]);
	        		 else if(elements[0].compareTo("noiseIntensity") == 0)
	        			 noiseIntensity = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("tone") == 0)
	        			 tone = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("straightenBaseRotation") == 0)
	        			 straightenBaseRotation = Integer.parseInt(elements[1]);
	        		 else if(elements[0].compareTo("straightenRotation") == 0)
	        			 straightenRotation = Float.parseFloat(elements[1]);
	        		 else if(elements[0].compareTo("cropRect") == 0) {
		        		 String[] part = elements[1].split(";");
		        		 // A crop value needs exactly four ';'-separated numbers; anything else
		        		 // leaves cropRect as it was.
		        		 if(part.length == 4) {
				        	 float l = Float.parseFloat(part[0]);
				        	 float t = Float.parseFloat(part[1]);
				        	 float r = Float.parseFloat(part[2]);
				        	 float b = Float.parseFloat(part[3]);
				        	 cropRect = new RectF(l, t, r, b);
				         }
	        		 }
	        	 }
	         }
	         brEvents.close();
    	}
    	catch(IOException e) {
    		 e.printStackTrace();
    		 return false;
    	}

    	return true;
    }
}
