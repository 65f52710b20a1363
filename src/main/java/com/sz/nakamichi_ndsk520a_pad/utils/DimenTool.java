/*
 * Stand-alone helper, run through main rather than inside the app. It reads the default
 * dimens.xml, scales each dimension whose opening tag contains x_ or y_, and writes the result to
 * a values-port-1920x720 resource folder. gen parses and rescales the file line by line into one
 * buffer, prints it to standard output, then hands it to writeFile. Both paths are relative to the
 * working directory, so the tool must be started from the folder that holds the pad module.
 */
package com.sz.nakamichi_ndsk520a_pad.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class DimenTool {
    public static void gen(){//生成适配不同分辨率的dimens代码
        File file = new File("./pad/src/main/res/values/dimens.xml");
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader=null;
        String line= null;
        try {
            System.out.println("生成不同分辨率：");
            bufferedReader = new BufferedReader(new FileReader(file));

            while ((line=bufferedReader.readLine())!=null){
                if (line.contains("</dimen>")){
                    // A line such as <dimen name="x_10">10dp</dimen> splits into start <dimen
                    // name="x_10">, last dp</dimen> and number 10.0. The two characters before the
                    // closing tag are taken as the unit, so the value must sit on one line with a
                    // two-character unit or the parse fails.
                    String start = line.substring(0, line.indexOf(">") + 1);
                    String last = line.substring(line.lastIndexOf("<")-2);
                    Double number = Double.parseDouble(line.substring(line.indexOf(">") + 1, line.indexOf("</dimen>") - 2));
                    double times=1;
                    // x_ is tested first, so a name containing both markers gets the width factor.
                    // x_ values scale by 1920/1024 = 1.875 (10 becomes 18.75), y_ values by
                    // 720/600 = 1.2, and all others keep the factor 1.
                    if (start.contains("x_")){
                        times=1920/1024d;
                    }else if (start.contains("y_")){
                        times=720/600d;
                    }
                    stringBuilder.append(start);
                    stringBuilder.append(number*times);
                    stringBuilder.append(last);
                    stringBuilder.append("\r\n");
                }else {
                    stringBuilder.append(line);
                    stringBuilder.append("");
                }

            }
            bufferedReader.close();
            System.out.println("<!-- values-port-1920x720 -->");
            System.out.println(stringBuilder);
            writeFile("./pad/src/main/res/values-port-1920x720/",stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (bufferedReader!=null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * path is used both as the folder to create and as the prefix of the file name, so it must end
     * with a separator. An existing dimens.xml is overwritten, and an IOException is only printed.
     */
    public static void writeFile(String path, String data){
        File file = new File(path);
        PrintWriter pw = null;
        try {
            if(!file.exists()){
                file.mkdirs();
            }
            System.out.println("<!-- writeFile values-port-1920x720 -->");
            pw = new PrintWriter(new BufferedWriter(new FileWriter(path+"dimens.xml")));
            pw.println(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (pw != null) {
            pw.close();
        }
    }

    public static void main(String args[]){
        gen();
    }
}
