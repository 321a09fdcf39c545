/*
 * Gives subclasses the Externalizable and Cloneable markers; readExternal and writeExternal here
 * read and write nothing, so only subclass overrides carry state.
 */
package app.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SerialCloneable implements Externalizable,Cloneable {

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
    }
}
