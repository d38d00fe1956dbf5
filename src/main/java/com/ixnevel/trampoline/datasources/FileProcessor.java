/*
 * File system helpers: copying one file into a directory, deleting and copying directory trees,
 * and writing a directory tree into a zip stream. deleteDirectory recurses through
 * TextProcessor.deleteDirectory, which calls straight back here, while copyDirectory and zipDir
 * call themselves. All copies are plain byte copies.
 */
package com.ixnevel.trampoline.datasources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileProcessor {
    
    /**
     * Creates the target directory if needed and names the copy newFileName or, when that is null,
     * the source's own name. It returns false without writing when the target exists and overwrite
     * is false; otherwise it copies the bytes, replacing any existing content, and returns true.
     */
    public static boolean copyFileToDirectory(File file, String directoryName, String newFileName, boolean overwrite) throws Exception{
        boolean fileCopied = true;
        File directory = new File(directoryName);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File newFile = null;
        if (newFileName != null) {
            newFile = new File(directory.getAbsolutePath() + "/" + newFileName);
        } else {
            newFile = new File(directory.getAbsolutePath() + "/" + file.getName());
        }

        if (!overwrite && newFile.exists()) {
            fileCopied = false;
        } else {
            FileInputStream fileInputStream = new FileInputStream(file);
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int i = 0;

            //copy contents of the source file to the target file
            while ((i = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, i);
            }

            fileInputStream.close();
            fileOutputStream.close();

        }

        return fileCopied;
    }
    
    /**
     * Deletes a directory and everything under it, depth first, because a directory can only be
     * removed once it is empty; a missing path or a plain file is left alone.
     */
    public static void deleteDirectory(File dir) {
        File file = null;
        File[] fileArray = null;

        if (dir.exists()) {
            if (dir.isDirectory()) {
                fileArray = dir.listFiles();

                for (int i = 0; i < fileArray.length; i++) {
                    file = fileArray[i];
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        // Subdirectories go through TextProcessor.deleteDirectory, which delegates
                        // straight back to this method.
                        TextProcessor.deleteDirectory(file);
                    }
                }
                dir.delete();
            }
        }
    }
    
    /**
     * Copies srcPath to dstPath recursively. A directory is recreated and each child is copied
     * under the same name; a file is copied with one read per byte. dstPath names the copy itself,
     * not its parent, and each child's source and destination paths are printed to standard
     * output.
     */
    public static void copyDirectory(String srcPath, String dstPath) throws Exception { 
        File src = new File(srcPath); 
        File dest = new File(dstPath); 
        
        if (src.isDirectory()) 
        { 
            //if directory not exists, create it 
            if(!dest.exists()) 
            { 
                dest.mkdirs(); 
            } 

            //list all the directory contents
            String files[] = src.list(); 

            for (int i = 0; i < files.length; i++) { 
                //construct the src and dest file structure
                System.out.println(src.getAbsolutePath() + "/" + files[i]);
                System.out.println(dest.getAbsolutePath() + "/" + files[i]);
                String dstSubDir = dest.getAbsolutePath() + "/" + files[i];
                
                copyDirectory(src.getAbsolutePath() + "/" + files[i], dstSubDir);
            }
        } else { 
            //if file, then copy it 
            //use bytes stream to support all file types 
            FileInputStream fileInputStream = new FileInputStream(src); 
            FileOutputStream fileOutputStream = new FileOutputStream(dest); 
                
            int nextChar = 0;
                
            // read() returns -1 at the end of the file and 0 to 255 for a data byte.
            while ((nextChar = fileInputStream.read()) >= 0) { 
                fileOutputStream.write(nextChar); 
            }

            fileInputStream.close(); 
            fileOutputStream.close(); 
        } 
    }
    
    /**
     * Writes every file under dirStr to zout, recursing into subdirectories with depth one higher.
     * Directories get no entries of their own, so empty ones are left out. The caller opens zout,
     * starts with depth 0, and then finishes and closes the stream.
     */
    public static void zipDir(String dirStr, ZipOutputStream zout, int depth) throws Exception {
        File d = new File(dirStr);
        String[] entries = d.list();
        File f;
        String name;
        byte[] buffer = new byte[2156];
        int bytes_read;

        for (int i = 0; i < entries.length; i++) {
            f = new File(d, entries[i]);

            if (f.isDirectory()) {
                zipDir(f.getPath(), zout, depth + 1);
                continue;
            }
            // Rebuilds the entry name from the last depth parent folders. Example: started with
            // depth 0 on /r, the file /r/a/b.txt is reached at depth 1 and gets the entry name
            // /a/b.txt.
            File pathFile = f.getParentFile();
            name = "/" + f.getName();
            for (int n = 0; n < depth; n++) {
                name = "/" + pathFile.getName() + name;
                pathFile = pathFile.getParentFile();
            }
            FileInputStream fileStream = new FileInputStream(f);             
            ZipEntry zipEntry = new ZipEntry(name);
            // putNextEntry closes the previous entry before starting this one.
            zout.putNextEntry(zipEntry);

            while ((bytes_read = fileStream.read(buffer)) != -1){
                zout.write(buffer, 0, bytes_read); 
            }
            
            fileStream.close();
        }
    }
}
