/*
 * Holds one string, set once through the constructor.
 */
package unnamed;

public class StringHolder{
    private String value;

    public StringHolder(String value){
        this.value = value;
    }
}
