package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invocation handler backing Data objects with JSON content.
 *
 * Instances of this class are capable of handling any of the Navapp API interface
 * classes implementing the Data interface.
 */
public class DataObjectInvocationHandler implements InvocationHandler {

    /**
     * NO_KEY marks a setter call that has no attribute key, the one-argument setter form.
     */
    private static final String NO_KEY = "";
    private static final String TAG = "DataObjectInvocationHandler";
    
    private final int mClientApiLevel;
    /**
     * Each property is stored under its getter's name, e.g. setLatitude(52.1) stores
     * "getLatitude": 52.1. Attribute getters keep a nested object keyed by attribute.
     */
    private final JSONObject mData;
    private final Class<?> mDataClass;
    /**
     * Filled lazily by checkIfMethodExist and reused afterwards.
     */
    private Method[] mMethods = null;

    /**
     * Creates an instance of DataObjectInvocationHandler.
     *
     * @param dataClass - the class to derive from.
     * @param clientApiLevel - version of the level of the API on the connected client.
     */
    public DataObjectInvocationHandler(Class<?> dataClass, int clientApiLevel) {
        this(dataClass, clientApiLevel, null);
    }

    /**
     * Creates an instance of DataObjectInvocationHandler.
     *
     * @param dataClass - the class to derive from.
     * @param clientApiLevel - version of the level of the API on the connected client.
     * @param dataObjectJson - JSON for the Data class.
     */
    private DataObjectInvocationHandler(Class<?> dataClass, int clientApiLevel, String dataObjectJson) {
        // Without JSON the given API level is used. With JSON the level is read back from the
        // data, and the passed level is ignored.
        if (dataObjectJson == null) {
            mData = new JSONObject();
            mClientApiLevel = clientApiLevel;
            mDataClass = dataClass; 
            init();
        }
        else {
            try {
                mData = new JSONObject(dataObjectJson);
                mClientApiLevel = ReflectionUtils.dataObjectProtocolVersion(mData);
                mDataClass = dataClass; 
                init();
            } catch (JSONException e) {
                throw new NavAppInternalException("Failed creating JSON from String");
            }
        }
    }

    /**
     * Creates an instance of DataObjectInvocationHandler.
     *
     * @param dataClass - the class to derive from.
     * @param dataObjectJson - data object JSON.
     */
    public DataObjectInvocationHandler(Class<?> dataClass, String dataObjectJson) {
        this(dataClass,0,dataObjectJson);
    }

    /**
     * Creates an instance of DataObjectInvocationHandler.
     *
     * @param dataObjectClass - the class to derive from.
     * @param json - the JSON data to contain.
     */
    public DataObjectInvocationHandler(Class<?> dataObjectClass, JSONObject json) {
        // The given object is used directly, not copied, so writes through the proxy change the
        // caller's JSONObject and the other way round.
        mData = json;
        mClientApiLevel = ReflectionUtils.dataObjectProtocolVersion(mData);
        mDataClass = dataObjectClass; 
        init();
    }

    /**
     * Checks if the method is declared by the data class.
     *
     * @param methodName - the method to check.
     * @return true if the method is in the method list
     */
    private boolean checkIfMethodExist(String methodName) {

        // uid and api_level are written by setter() but are not getters of the data class, so they
        // are accepted by name.
        if (methodName.equals("uid")){
            // Internal key, not a declared method
            return true;
        }
        if (methodName.equals("api_level")){
            // Internal key, not a declared method
            return true;
        }
        // Declared methods are looked up once per handler. Info classes also accept the shared
        // info-class methods.
        if (mMethods == null) {
            mMethods = mDataClass.getDeclaredMethods();

            if (ReflectionUtils.isInfoClass(mDataClass)) {
                
                List<Method> infoClassMethods = new ArrayList<Method>();
                infoClassMethods.addAll(Arrays.asList(mMethods));
                infoClassMethods.addAll(Arrays.asList(ReflectionUtils.getInfoClassMethods()));

                mMethods = infoClassMethods.toArray(new Method[infoClassMethods.size()]);
            }
        }
        
        for (Method method : mMethods) {
            if (methodName.equals(method.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Take a JSON object representation of an array of Data objects and convert it
     * into a passed concrete collection, i.e. a list.
     *
     * @param dataCollectionClass - type of collection to create.
     * @param method - the Java method to apply.
     * @param json - the JSON data to build the collection with.
     * @return a Java object instance of the collection with the content
     *          of the JSON string.
     */
    private Object createCollection(Class<?> dataCollectionClass, Method method,
            Object json) {
        Object dataCollection = ReflectionUtils.createCollection(dataCollectionClass);

        try {
            // Going through toString copies the array, so element proxies do not write back into
            // this object's data.
            JSONArray jsonArray = new JSONArray(json.toString());
            int jsonArraySize = jsonArray.length();
            for (int i=0; i < jsonArraySize; i++) {
                // getJSONObject fails on a non-object element. The JSONException is caught below,
                // and the collection built so far is returned.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The element type is checked per element, so an empty array returns an empty
                // collection whatever the return type.
                Type returnType = method.getGenericReturnType();
                if( (returnType instanceof ParameterizedType) == false ) {
                    throw new NavAppInternalException("Not supported collection [" + method.getName() + "]. Only collections of Data objects are supported.");
                }
                
                ParameterizedType paramType = (ParameterizedType)returnType;
                // Only the first type argument is used, e.g. List<Track> yields Track.
                Class<?> genericClass = (Class<?>) paramType.getActualTypeArguments()[0];
                if (ReflectionUtils.isDataClass(genericClass) == false) {
                    throw new NavAppInternalException("Not supported collection [" + genericClass.getName() + "]. Only collections of Data objects are supported.");
                }
                
                DataObjectInvocationHandler handler = new DataObjectInvocationHandler(genericClass, jsonObject);
                Object objectProxy = handler.createProxyInstance();
                ReflectionUtils.addObjectToCollection(dataCollection, objectProxy);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataCollection;
    }

    /**
     * Creates a Data object. More specific, a dynamic proxied instance implementing
     * the passed class.
     *
     * @param dataStructClass - the class to be derived from.
     * @param json - the JSON data to build the object with.
     * @return a Java object instance of the class with the content
     *          of the JSON string.
     */
    private Object createDataObject(Class<?> dataStructClass, Object json) {
        
        if (ReflectionUtils.isJsonClass(json.getClass()) == false) {
            throw new NavAppInternalException("Class [" + json.getClass().getName() + "] is NOT JSON");
        }
        
        // The nested JSONObject is shared, not copied, so setters on the returned proxy change
        // this object's data.
        DataObjectInvocationHandler handler = new DataObjectInvocationHandler(dataStructClass, (JSONObject) json);
        return handler.createProxyInstance();
    }

    /**
     * Do some basic setup.
     */
    private void init() {
        if (mDataClass == null) {
            throw new NavAppInternalException("Data object need to have an associated class");
        }
        if (ReflectionUtils.isDataClass(mDataClass) == false) {
            throw new NavAppInternalException("Data object should be derived from Data class, check [" + mDataClass.getName() + "]");
        }
        
        // When we are handling the Data Object differently based on
        // version, add api-level to json data
        if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel)) {
            try {
                mData.put("api_level", mClientApiLevel);
            } catch (JSONException e) {
                throw new NavAppInternalException("JSONException when trying to add API level", e);
            }
        }
    }

    /**
     * Invoke method attribute getter.
     *
     * @param method - the java method to apply.
     * @param getterName - name of the getter.
     * @param args - arguments for the method.
     * @return the java object received by invoking the method.
     */
    private Object invokeMethodAttributeGetter(Method method, String getterName,
            Object[] args) {
        
        // args[0] must be a String key. args[1], when present, is returned if the key is absent.
        Object key = args[0];
        
        Object fallback;
        if (args.length == 2) {
            fallback = args[1];
        }
        else {
            fallback = null;
        }
        
        if (Log.V){
            Log.v(TAG, "  invokeMethodAttributeGetter() methodName[" + getterName + "] key[" + key + "] fallback[" + fallback + "]");
        }
        
        if (!String.class.isAssignableFrom(key.getClass())) {
            throw new NavAppInternalException("Attribute getter must have String key");
        }
        
        String returnTypeName = method.getReturnType().getName();
        
        // Attribute values sit in a nested object under the getter name, e.g. {"getX": {"k": 1}}
        // answers getX("k") with 1.
        JSONObject jsonObject = mData.optJSONObject(getterName);
        if (jsonObject != null) {
            Object object = jsonObject.opt((String) key);
            if (object != null) {
                return object;
            }
        }
        
        // A null fallback falls through to the type default: false, 0 or null.
        if (fallback != null) {
            return fallback;
        }
        else {
            return returnNullValue(returnTypeName);
        }
    }

    /**
     * Invoke a method.
     *
     * @param method - the java method to apply.
     * @param methodName - name of the getter.
     * @return the java object received by invoking the method.
     */
    private Object invokeMethodGetter(Method method, String methodName) {
        Class<?> returnType = method.getReturnType();
        String returnTypeName = returnType.getName();
        
        // A proxy may not return null for a primitive return type, because unboxing would throw.
        // So missing keys give 0, '\0' or false here.
        if (returnTypeName.equals("float")) {
            return (float) mData.optDouble(methodName, 0);
        }
        if (returnTypeName.equals("double")) {
            // JSON text drops the fraction of a whole number, so it may come back as an Integer.
            return mData.optDouble(methodName, 0);
        }
        if (returnTypeName.equals("long")) {
            return mData.optLong(methodName, 0);
        }
        if (returnTypeName.equals("byte")) {
            // The int is cast down, so out-of-range values wrap, e.g. 300 becomes 44.
            return (byte) mData.optInt(methodName, 0);
        }
        if (returnTypeName.equals("short")) {
            return (short) mData.optInt(methodName, 0);
        }
        if (returnTypeName.equals("char")) {
            // Only the first character of a stored string is returned, e.g. "abc" gives 'a'.
            String string = mData.optString(methodName, "");
            if (string != null && string.length() > 0) {
                return string.charAt(0);
            } else {
                return '\0';
            }
        }
        if (returnTypeName.equals("boolean")) {
            // A stored value is returned as it is. Only a missing key becomes false.
            Object returnValue = mData.opt(methodName);
            if (returnValue == null) {
                returnValue = false;
            }
            return returnValue;
        }
        
        return invokeMethodGetterNonPrimitive(method, methodName, returnType, returnTypeName);
    }

    /**
     * Executes a nonprimitive method getter.
     *
     * @param method - the java method to apply.
     * @param methodName - name of the getter.
     * @param returnType - the java type returned from invocation.
     * @param returnTypeName - the name of the data returned from invocation.
     * @return the java object received by invoking the method.
     */
    private Object invokeMethodGetterNonPrimitive(Method method, String methodName, Class<?> returnType,
            String returnTypeName) {
        
        Object returnValue = mData.opt(methodName);
        // A missing int comes back as Integer 0.
        if (returnValue == null && ReflectionUtils.isTypeNamePrimitive(returnTypeName)) {
            return 0;
        }
        
        if (returnValue != null) {
            // Nested data objects and collections are turned back into proxies only under the
            // newer protocol. Otherwise the raw JSON value is returned.
            if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel)) {
                
                // When dealing with Data Object differently based on version,
                // we need to handle Collection and Data Structure Objects
                // in a different way
                if (ReflectionUtils.isDataClass(returnType)) {
                    // Each call makes a new proxy, so two calls return different instances over
                    // the same data. Compare them with equals, not ==.
                    return createDataObject(returnType, returnValue);
                }
                if (ReflectionUtils.isCollectionClass(returnType)) {
                    return createCollection(returnType, method, returnValue);
                }
            }
        }
        
        return returnValue;
    }

    /**
     * Helper method to compare the contents of the Data, not
     * the object handler.
     *
     * @param compared - the data to compare this object with.
     * @return true if all contents are the same.
     */
    private boolean isSame(Object compared) {
        
        // Any object that is not a proxy is not equal.
        if (compared != null && Proxy.isProxyClass(compared.getClass())) {
            InvocationHandler comparedInvocationHandler = Proxy.getInvocationHandler(compared);
            
            if (DataObjectInvocationHandler.class.isAssignableFrom(comparedInvocationHandler.getClass())) {
                DataObjectInvocationHandler invocationHandler = (DataObjectInvocationHandler) comparedInvocationHandler;
                
                // Compare by uid when one is set, otherwise compare the contents
                int uid = mData.optInt("uid");
                // Only this object's uid is checked, and a non-zero uid ignores the contents. A
                // missing uid reads as 0 and leads to the content comparison.
                if (uid != 0) {
                    return uid == invocationHandler.mData.optInt("uid");
                }
                else {
                    return ReflectionUtils.compareTwoDataObjects((Data) createProxyInstance(), (Data) invocationHandler.createProxyInstance());
                }
            }
        }
        
        return false;
    }

    /**
     * Gets the default value for a missing value of the given type.
     *
     * @param returnTypeName - the name of the return type.
     * @return false for boolean, 0 for other primitives, null otherwise.
     */
    private static Object returnNullValue(String returnTypeName) {
        // e.g. int gives Integer 0, boolean gives false, String gives null.
        if (ReflectionUtils.isTypeNamePrimitive(returnTypeName)) {
            if (returnTypeName.equals("boolean")) {
                return false;
            }
            else {
                // The zero of the primitive type itself, e.g. long gives Long 0.
                return Array.get(Array.newInstance(ReflectionUtils.getClassFromName(returnTypeName), 1), 0);
            }
        }
        else {
            return null;
        }
    }

    /**
     * Method setter for Info class getters.
     *
     * @param method - the method to use.
     * @param key - the String key of the setter object.
     * @param value - the value to set on the setter object.
     */
    private void setterForInfoClassGetter(String method, Object key, Object value) {
        // NO_KEY means the one-argument setter form was used, which cannot address an attribute.
        if (NO_KEY.equals(key)){
            throw new NavAppInternalException("key for attribute setter is needed for attribute getter");
        }
        // Attributes already stored under this getter are kept. The new key is added or replaced.
        JSONObject jsonObject = mData.optJSONObject(method);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        if (String.class.isAssignableFrom(key.getClass()) == false) {
            throw new NavAppInternalException("Attribute setter must have String key");
        }
        
        try {
            jsonObject.put((String) key, value);
            mData.put(method, jsonObject);
        } catch (JSONException e) {
            throw new NavAppInternalException("JSONException when calling attribute setter[" + method + "] key[" + key + "] value[" + value + "]", e);
        }
    }

    /**
     * Method setter for general getters.
     *
     * @param method - the method to use.
     * @param argument - the value of the method setter object.
     */
    private void setterForMethodGetter(String method, Object argument) {
        try {
            if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel)){
            
                // When dealing with Data Object differently based on version,
                // nested Data objects are stored as their JSON data
    
                if (argument != null && ReflectionUtils.isDataClass(argument.getClass())) {
                    // The argument's own JSONObject is stored, not a copy, so later changes to the
                    // argument show up in this object.
                    DataObjectInvocationHandler invocationHandler = (DataObjectInvocationHandler) Proxy.getInvocationHandler(argument);
                    mData.put(method, invocationHandler.getData());
                }
                else {
                    // org.json's put removes the key when the value is null, so setting null makes
                    // the getter return its default again.
                    mData.put(method, argument);
                }
            }
            else {
                mData.put(method, argument);
            }
        } catch (JSONException e) {
            throw new NavAppInternalException("JSONException when calling setter[" + method + "] arg[" + argument + "]", e);
        }
    }

    /**
     * Create a proxy class for use with the other methods of this class.
     *
     * @return the new proxy instance.
     */
    public Object createProxyInstance() {
        return Proxy.newProxyInstance(mDataClass.getClassLoader(), new Class[] { mDataClass }, this);
    }

    public JSONObject getData() {
        return mData;
    }

    public Class<?> getDataClass() {
        return mDataClass;
    }

    public int getUid() {
        return mData.optInt("uid");
    }

    /**
     * Invoke a method on a proxy object.
     *
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        
        if (Log.V){
            Log.v(TAG, "invoke() [" + methodName + "] api[" + mClientApiLevel + "]");
        }

        // Attribute getters are tested before plain getters, so a name matching both takes the
        // keyed path.
        if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName)) {
            // This is an Info Class Getter
            return invokeMethodAttributeGetter(method, methodName, args);

        } else if (ReflectionUtils.isMethodGetter(methodName)) {
            
            return invokeMethodGetter(method, methodName);

        } else if (methodName.equals("toString")) {
            return mData.toString();

        } else if (methodName.equals("equals")) {
            return isSame(args[0]);

        } else if (methodName.equals("hashCode")) {
            
            // Equal objects share a uid, or have none and hash alike.
            return getUid();

        } else if (ReflectionUtils.isMethodSetter(methodName)) {
            
            // Values are stored under the matching getter name by replacing the first letter, e.g.
            // setLatitude becomes getLatitude.
            methodName = new StringBuilder().append("g").append(methodName.substring(1)).toString();

            // One argument is a plain value. Two are an attribute key and a value. Other counts
            // are only logged, and nothing is stored.
            if (args.length == 1) {
                setter(methodName, args[0]);
            }
            else if (args.length == 2) {
                setter(methodName, args[0], args[1]);
            }
            else {
                if (Log.E){
                    Log.e(TAG, "invoke() called with [" + args.length + "] number of arguments");
                }
            }
            
            return null;
        } else {

            throw new NavAppInternalException("Can't find implementation for [" + methodName + "]");
        }
    }

    /**
     * Overload #1: when two arguments are passed in.
     *
     * @param methodName - the name of the method.
     * @param arg - the argument to pass.
     */
    public void setter(String methodName, Object arg) {
        // The plain form goes through the keyed form with NO_KEY, so both share the existence
        // check.
        setter(methodName, NO_KEY, arg);
    }

    /**
     * Overload #2: when three arguments are passed in.
     *
     * @param methodName - the name of the method.
     * @param arg0 - the first argument to pass.
     * @param arg1 - the second argument to pass.
     */
    public void setter(String methodName, Object arg0, Object arg1) {
        if (Log.V){
            Log.v(TAG, "setter() methodName[" + methodName + "] key[" + arg0 + "] value[" + arg1 + "] api[" + mClientApiLevel + "]");
        }

        // methodName must already be a getter name. Unknown names throw rather than add stray keys
        // to the data.
        if (!checkIfMethodExist(methodName)) {
            throw new NavAppInternalException("Method [" + methodName + "] does not exist in [" + mDataClass.getName() + "]");
        }
        // Store the value under the getter's name
        if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName)) {
            setterForInfoClassGetter(methodName, arg0, arg1);
            
        } else if (ReflectionUtils.isMethodGetter(methodName)) {
            
            setterForMethodGetter(methodName, arg1);
            
        } else if (methodName.equals("uid")) {
            // The uid must be an Integer; any other type fails the cast.
            ReflectionUtils.addUidToDataObject(mData, (Integer) arg1);
            
        } else if (methodName.equals("api_level")) {
            try {
                mData.put(methodName, (Integer) arg1);
            } catch (JSONException e) {
                throw new NavAppInternalException("JSONException when calling setter[" + methodName + "] arg[" + arg1 + "]", e);
            }
        } else {
            throw new NavAppInternalException("Should be called with getter name [" + methodName + "]");
        }
    }
}
