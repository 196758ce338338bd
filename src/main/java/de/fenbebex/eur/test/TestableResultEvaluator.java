package de.fenbebex.eur.test;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

/**
 * A helper class which can be used to compare if a Testable produces an expected result
 */
public class TestableResultEvaluator<T> {
    
    private final String expectedJSON;
    private final T actualResult;
    private final Type actualResultType;
    
    
    private TestableResultEvaluator(String expectedJSONResult, Testable<T> actualTestable) {
        expectedJSON = expectedJSONResult;
        actualResult = actualTestable.getTestableResult();
        actualResultType = actualTestable.getTestableResultType();
    }

    private TestableResultEvaluator(URL expectedResultFile, Testable<T> actualTestable) throws IOException {       
        if (expectedResultFile == null) {
            throw new FileNotFoundException("Result file not found");
        }      
        // getFile keeps URL escaping, so a resource path containing spaces or encoded characters
        // may not resolve.
        Path path = Paths.get(expectedResultFile.getFile());
        // Lines are joined without separators. JSON parsing is unaffected, but newlines inside
        // string literals are lost.
        expectedJSON = Files.readAllLines(path).stream().collect(Collectors.joining());
        actualResult = actualTestable.getTestableResult();
        actualResultType = actualTestable.getTestableResultType();
    }  
    
    /**
     * Compare the produced Testable result with the expected result which is
     * given as a JSON string
     * @param <T> The result type
     * @param json The JSON string
     * @param actualTestable The Testable which produces the actual result 
     * @return An evaluator that can be used to compare 
     */
    public static <T> TestableResultEvaluator<T> fromJSONString(String json, Testable<T> actualTestable) {
        TestableResultEvaluator<T> result = new TestableResultEvaluator<T>(json, actualTestable);
        return result;
    }
    
    /**
     * Compare the produced Testable result with the expected result which is
     * given as a Java system resource in JSON format
     * @param <T> The result type
     * @param resource The resource
     * @param actualTestable The Testable which produces the actual result 
     * @return An evaluator that can be used to compare
     */
    
    public static <T> TestableResultEvaluator<T> fromSystemResource(String resource, Testable<T> actualTestable) 
            throws IOException {
        // Returns null for an unknown resource, which the constructor turns into
        // FileNotFoundException.
        URL systemResource = ClassLoader.getSystemResource(resource);
        TestableResultEvaluator<T> result = new TestableResultEvaluator<T>(systemResource, actualTestable);
        return result;
    }
    
    /**
     * Assert that the expected result and the actual result are equal
     * @throws AssertionError If actual and expected are not the same
     */
    public void assertSameContents() {
        assertSameContents("");
    }
    
   /**
     * Assert that the expected result and the actual result are equal
     * @param message The message to be put as prefix before the assertion message
     * @throws AssertionError If actual and expected are not the same
     */
    public void assertSameContents(String message) {
        // A null or empty message gives no prefix. Any other message is followed by " - ".
        if (message == null) message = "";
        if (!message.isEmpty()) message += " - ";
        Gson gson = new Gson();
        // An empty JSON string yields null from Gson, which is rejected below.
        T expectedResult = gson.fromJson(expectedJSON, actualResultType);
        if (expectedResult == null) {
            throw new AssertionError(message + "JSON file contains no usable result candidate");
        }
        // Exact class equality is required, so a subclass of the expected class fails even if
        // equals would accept it.
        if (expectedResult.getClass() != actualResult.getClass()) {
            // Prints both class names to help diagnose the type mismatch.
            System.out.println(expectedResult.getClass().getName());
            System.out.println(actualResult.getClass().getName());
            throw new AssertionError(message + "Expected result and actual result should be of same type");
        }
        // The comparison relies on equals of the result type; without an equals override it falls
        // back to identity and always fails.
        if (!expectedResult.equals(actualResult)) {
            throw new AssertionError(message + "Expected result and actual result should be equal");
        }
    }
    
   /**
    * A helper that produces the Testable result as JSON string
    * @param <T> The result type
    * @param testable The Testable to be translated to a JSON string
    * @return The JSON string
    */
    public static <T> String getTestableResultAsJSON(Testable<T> testable) {   
        // Useful for producing the expected JSON file from a known good result.
        T result = testable.getTestableResult();
        Type type = testable.getTestableResultType();
        
        Gson gson = new Gson();
        String json = gson.toJson(result, type);
        return json;
    }
}
