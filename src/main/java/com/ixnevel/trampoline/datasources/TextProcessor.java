/*
 * Writes Entity and EntityList contents to tab-separated text files, and passes its file copy and
 * directory delete calls straight to FileProcessor. Every field, the last included, ends with a
 * tab. VARCHAR values are quoted with CR and LF turned into spaces, and null values become empty
 * fields.
 */
package com.ixnevel.trampoline.datasources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.Iterator;

/**
 *      text file helpers; file operations are delegated to FileProcessor
 */
public class TextProcessor {
    
    public static boolean copyFileToDirectory(File file, String directoryName, String newFileName, boolean overwrite) throws Exception{
        return FileProcessor.copyFileToDirectory(file, directoryName, newFileName, overwrite);
    }

    public static void deleteDirectory(File dir) {
        FileProcessor.deleteDirectory( dir);
    }
    
    
    /**
     * Writes one line per entity after a header of column names taken from the first entity; the
     * names of later entities are not checked. A null list writes nothing. An empty list still
     * opens the file, which creates it or, when append is false, empties it. In append mode the
     * header is written again on each call. Example: a row with VARCHAR name "a\nb" and INTEGER id
     * 5 gives the header name<TAB>id<TAB> and the line "a b"<TAB>5<TAB>.
     */
    public static void saveAsTab(EntityList resultEntityList, String filename, boolean append) throws IOException{
        if(resultEntityList != null){            
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename, append)));
            
            Entity resultEntity = null;
            
            
            StringBuffer results = new StringBuffer();
            
            boolean generateColumnNames = true;
            StringBuffer columnName = new StringBuffer();
            
            // Uses the list's own cursor, which runs to the end and resets, so the list can be
            // walked again afterwards; walking it elsewhere at the same time would share this
            // cursor.
            while(resultEntityList.hasNext()){
                results = new StringBuffer();

                resultEntity = (Entity) resultEntityList.next();
                
                String currentColumnName = null;
                Object currentColumnValue = null;
                
                Iterator it = resultEntity.getEntityValues();
                
                while(it.hasNext()){
                    EntityValue entityValue = (EntityValue)it.next();
                    currentColumnName = entityValue.getColumnName();
                    currentColumnValue = entityValue.getColumnValue();

                    if(generateColumnNames){
                        columnName.append(currentColumnName+"\t");
                    }

                    if(currentColumnValue != null){
                        // Only values tagged exactly VARCHAR are quoted and cleaned; CHAR,
                        // LONGVARCHAR and CLOB values are written unquoted and as they are.
                        if(entityValue.getSqlType()==Types.VARCHAR){
                            //remove any carriage returns
                            String cleanString = currentColumnValue.toString().replace('\r',' ').replace('\n',' ');
                            results.append("\""+cleanString+"\""+ "\t");
                        }else{
                            results.append(currentColumnValue.toString()+"\t");
                        }
                    } else{
                        results.append("\t");
                    }//end of if
                    
                }//end of while
                
                //generate the column names this only the first time through
                if(generateColumnNames){
                    out.println(columnName.toString());
                    //set the flag to false
                    generateColumnNames = false;
                }
                
                //send the results to the file
                out.println(results.toString());
            }
            
            out.close();
        }
    }
    
        /**
         * Writes one entity as a single tab-separated line with the same quoting as the list
         * version but no header; does nothing for a null entity.
         */
        public static void saveAsTab(Entity thisEntity, String filename, boolean append) throws IOException{
            
        if(thisEntity != null){            
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename, append)));
            
            StringBuffer results = new StringBuffer();
            
            String currentColumnName = null;
            Object currentColumnValue = null;
            
            Iterator it = thisEntity.getEntityValues();
            
            while(it.hasNext()){
                EntityValue entityValue = (EntityValue)it.next();
                currentColumnName = entityValue.getColumnName();
                currentColumnValue = entityValue.getColumnValue();

                if(currentColumnValue != null){
                    if(entityValue.getSqlType()==Types.VARCHAR){
                        //remove any carriage returns
                        String cleanString = currentColumnValue.toString().replace('\r',' ').replace('\n',' ');
                        results.append("\""+cleanString+"\""+ "\t");
                    }else{
                        results.append(currentColumnValue.toString()+"\t");
                    }
                } else{
                    results.append("\t");
                }//end of if
                
            }//end of while
            
            //send the results to the file
            out.println(results.toString());
            
            out.close();
        }
    }
}
