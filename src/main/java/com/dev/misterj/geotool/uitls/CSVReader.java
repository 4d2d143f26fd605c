package com.dev.misterj.geotool.uitls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a CSV stream into one String[] per line, in file order, with the values split at commas.
 */
public class CSVReader {
    InputStream inputStream;

    public CSVReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public List read() {
        List resultList = new ArrayList();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String csvLine;
            while ((csvLine = reader.readLine()) != null) {
                resultList.add(csvLine.split(","));
            }
        } catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        }
        return resultList;
    }
}
