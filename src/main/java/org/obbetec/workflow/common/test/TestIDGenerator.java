package org.obbetec.workflow.common.test;

import org.obbetec.antware.shared.exceptions.IDGenerationException;
import org.obbetec.antware.shared.idgen.IDGenerator;

/**
 * Generates and prints a series of unique IDs using the IDGenerator.
 * 
 */
public class TestIDGenerator
{

    public static void main(String[] args) throws IDGenerationException
    {

	long id = 0;
	// This prints 100 IDs a quarter second apart, about 25 seconds in all, so any repeated value
	// can be spotted in the output.
	for (int i = 0; i < 100; i++)
	{
	    id = IDGenerator.generateUniqueID();
	    System.out.println("ID: " + id);
	    try
	    {
		Thread.sleep(250);
	    }
	    catch (InterruptedException e)
	    {}
	}

    }
}
