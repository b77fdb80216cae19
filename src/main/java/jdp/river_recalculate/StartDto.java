/*
 * Builds the body of the engine's /start request: the base64 tree file from the solver, where to
 * save the .bin and .dump results, and run settings. RiverRecalculateService sets only the file
 * and the two paths, so every request it sends carries the constructor defaults for the other
 * fields.
 */
package jdp.river_recalculate;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StartDto {

    String file_base64;

    String SaveFilePath;

    String SaveDumpPath;

    /**
     * is_error goes out in the request as false. The engine's own is_error comes back in the
     * response, which RiverRecalculateService reads as raw JSON rather than through this class.
     */
    boolean is_error;

    int numThreads;

    String Accuracy;

    String Abstraction;

    boolean WaiteCalculte;

    boolean SaveNextStreet;

    public StartDto() {
        is_error = false;
        numThreads = 156;
        Accuracy = "Low";
        Abstraction = "Small";
        WaiteCalculte = true;
        SaveNextStreet = false;
    }


    @JsonProperty("file_base64")
    public String getFile_base64() {
        return file_base64;
    }

    public void setFile_base64(String file_base64) {
        this.file_base64 = file_base64;
    }

    @JsonProperty("SaveFilePath")
    public String getSaveFilePath() {
        return SaveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        SaveFilePath = saveFilePath;
    }

    @JsonProperty("SaveDumpPath")
    public String getSaveDumpPath() {
        return SaveDumpPath;
    }

    public void setSaveDumpPath(String saveDumpPath) {
        SaveDumpPath = saveDumpPath;
    }

    @JsonProperty("is_error")
    public boolean isIs_error() {
        return is_error;
    }

    public void setIs_error(boolean is_error) {
        this.is_error = is_error;
    }

    public int getNumThreads() {
        return numThreads;
    }

    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }

    @JsonProperty("Accuracy")
    public String getAccuracy() {
        return Accuracy;
    }

    public void setAccuracy(String accuracy) {
        Accuracy = accuracy;
    }

    @JsonProperty("Abstraction")
    public String getAbstraction() {
        return Abstraction;
    }

    public void setAbstraction(String abstraction) {
        Abstraction = abstraction;
    }

    @JsonProperty("WaiteCalculte")
    public boolean isWaiteCalculte() {
        return WaiteCalculte;
    }

    public void setWaiteCalculte(boolean waiteCalculte) {
        WaiteCalculte = waiteCalculte;
    }

    @JsonProperty("SaveNextStreet")
    public boolean isSaveNextStreet() {
        return SaveNextStreet;
    }

    public void setSaveNextStreet(boolean saveNextStreet) {
        SaveNextStreet = saveNextStreet;
    }
}
