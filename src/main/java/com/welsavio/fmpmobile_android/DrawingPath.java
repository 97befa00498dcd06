/*
 * Persists a drawing's four parallel stroke lists (path, paint, colour, brush size) as four text
 * files with one item per line, and reads them back. Both constructors derive the four file names
 * from imageName. The first also takes the caller's lists for save, while the second starts with
 * empty lists that load fills. save writes each list to its own file in the order path, paint,
 * colour, brush size, and load replaces every list with a new one before reading the files in the
 * same order. DrawingView builds one instance per save or load and takes the lists back through
 * the getters.
 */
package com.welsavio.fmpmobile_android;

import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class DrawingPath {

    /**
     * Index i of each of the four lists describes the same stroke; DrawingView keeps them at equal
     * length, while save and load handle each list on its own.
     */
    private ArrayList<Path> pathArrayList = new ArrayList<Path>();
    private ArrayList<Paint> paintArrayList = new ArrayList<Paint>();
    private ArrayList<Integer> colorArrayList  = new ArrayList<Integer>();
    private ArrayList<Float> brushSizeArrayList  = new ArrayList<Float>();
    private String imagePath;
    private String imageName;
    /**
     * Full file names built in the constructors from the public Pictures directory, imageName and
     * a fixed suffix per list.
     */
    private String pathFile;
    private String paintFile;
    private String colorFile;
    private String brushSizeFile;

    /**
     * Keeps the caller's list references rather than copies, so save writes the same lists
     * DrawingView is still editing.
     */
    public DrawingPath(ArrayList<Path> pathArrayList, ArrayList<Paint> paintArrayList, ArrayList<Integer> colorArrayList, ArrayList<Float> brushSizeArrayList, String imagePath, String imageName) {
        this.pathArrayList = pathArrayList;
        this.paintArrayList = paintArrayList;
        this.colorArrayList = colorArrayList;
        this.brushSizeArrayList = brushSizeArrayList;
        this.imagePath = imagePath;
        this.imageName = imageName;
        // The directory's string form is followed directly by imageName and the suffix, so for
        // imageName "sketch" the name ends in "sketch.drawingpath.txt"; a null imageName becomes
        // the text "null" in all four names.
        this.pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingpath.txt";
        this.paintFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingpaint.txt";
        this.colorFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingcolor.txt";
        this.brushSizeFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingbrushsize.txt";
    }

    /**
     * Used for loading: the lists stay at their empty initial values until load runs.
     */
    public DrawingPath(String imagePath, String imageName) {
        this.imagePath = imagePath;
        this.imageName = imageName;
        this.pathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingpath.txt";
        this.paintFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingpaint.txt";
        this.colorFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingcolor.txt";
        this.brushSizeFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + imageName + ".drawingbrushsize.txt";
    }

    /**
     * Each file is opened, filled and closed before the next one is opened, so an IOException in
     * an earlier list leaves the later files as they were.
     */
    public void save() throws IOException {
        // Save the path data

        String pathString = null;
        FileWriter pathWriter = new FileWriter(pathFile);

        for (Path p: pathArrayList) {
            if (p != null) {
                // One item per line, as toString() renders it, which is the unit load reads back
                // with readLine.
                pathString = p.toString() + "\n";
            }
            else {
                pathString = null;
            }

            pathWriter.write(pathString);
        }

        pathWriter.close();

        // Save the paint data

        String paintString = null;
        FileWriter paintWriter = new FileWriter(paintFile);

            for (Paint p: paintArrayList) {
                if (p != null) {
                    paintString = p.toString() + "\n";
                }
                else {
                    paintString = null;
                }

                paintWriter.write(paintString);
            }

        paintWriter.close();

        // Save the color data

        String colorString = null;
        FileWriter colorWriter = new FileWriter(colorFile);

            for (Integer i: colorArrayList) {
                if (i != null) {
                    // Integer.toString writes signed decimal, so Color.WHITE is written as -1 and
                    // Integer.valueOf parses it back to the same int.
                    colorString = i.toString() + "\n";
                }
                else {
                    colorString = null;
                }

                colorWriter.write(colorString);
            }

        colorWriter.close();

        // Save the brush size data

        String brushSizeString = null;
        FileWriter brushSizeWriter = new FileWriter(brushSizeFile);
        
        for (Float f: brushSizeArrayList) {
            if (f != null) {
                // A brush size of 4 is written as 4.0, which Float.valueOf reads back as 4.0f.
                brushSizeString = f.toString() + "\n";
            }
            else {
                brushSizeString = null;
            }

            brushSizeWriter.write(brushSizeString);
        }

        brushSizeWriter.close();
    }

    /**
     * The lists are replaced with new empty ones before any file is read, so if a later file
     * fails, the earlier lists are already refilled and the later ones are empty; DrawingView
     * takes the lists only when load returns normally.
     */
    public void load() throws IOException, ClassNotFoundException {
        // Load the data

        String pathString = null;
        String paintString = null;
        String colorString = null;
        String brushSizeString = null;
        pathArrayList = new ArrayList<Path>();
        paintArrayList = new ArrayList<Paint>();
        colorArrayList = new ArrayList<Integer>();
        brushSizeArrayList = new ArrayList<Float>();

        BufferedReader pathReader = new BufferedReader(new FileReader(new File(pathFile)));
        // The finally block closes each reader even when reading or converting a line throws.
        try {
            while ((pathString = pathReader.readLine()) != null) {
                // Each line is passed through Class.cast for Path; any ClassCastException
                // propagates out of load and is caught in DrawingView.load.
                pathArrayList.add((Path) Path.class.cast(pathString));
            }
        } finally {
            pathReader.close();
        }

        BufferedReader paintReader = new BufferedReader(new FileReader(new File(paintFile)));
        try {
            while ((paintString = paintReader.readLine()) != null) {
                paintArrayList.add((Paint) Paint.class.cast(paintString));
            }
        } finally {
            paintReader.close();
        }

        BufferedReader colorReader = new BufferedReader(new FileReader(new File(colorFile)));
        try {
            while ((colorString = colorReader.readLine()) != null) {
                // Parses the decimal text written by save back into the colour int.
                colorArrayList.add(Integer.valueOf(colorString));
            }
        } finally {
            colorReader.close();
        }

        BufferedReader brushSizeReader = new BufferedReader(new FileReader(new File(brushSizeFile)));
        try {
            while ((brushSizeString = brushSizeReader.readLine()) != null) {
                brushSizeArrayList.add(Float.valueOf(brushSizeString));
            }
        } finally {
            brushSizeReader.close();
        }
    }
    /**
     * The getters return the live lists, not copies; DrawingView keeps these references as its own
     * lists after loading.
     */
    public ArrayList<Path> getPathArrayList() {
        return pathArrayList;
    }

    public ArrayList<Paint> getPaintArrayList() {
        return paintArrayList;
    }

    public ArrayList<Integer> getColorArrayList() {
        return colorArrayList;
    }

    public ArrayList<Float> getBrushSizeArrayList() {
        return brushSizeArrayList;
    }

    public String getImagePath() { return imagePath; }

    public String getImageName() { return imageName; }
}
