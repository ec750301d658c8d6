package app.core;

import java.lang.reflect.Method;

public abstract class MethodSignatures {
   /**
    * Returns name(params)return. Each type is rendered by TypeDescriptors.descriptorOf, and
    * parameters are joined with no separator.
    */
   public static final String getSignature(Method method) {
      String signature = buildSignature(method);
      return signature;
   }

   private static final String buildSignature(final Method method) {
      String name = method.getName();
      Class[] parameterTypes = method.getParameterTypes();
      Checks.expressionNotNull(parameterTypes, "parameterTypes");
      String parameters = ArrayUtils.joinToString(parameterTypes, "", "(", ")", 0, null, ParamFormatter.instance, 24, null);
      Class returnType = method.getReturnType();
      Checks.expressionNotNull(returnType, "returnType");
      return name + parameters + TypeDescriptors.descriptorOf(returnType);
   }
}
