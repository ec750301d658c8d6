/*
 * Reflection provider that sends class and package lookups to ClassInfoCache and builds info
 * objects for function and property references. Each info object receives a container taken from
 * the reference's owner, or the shared local container when the owner is not a ContainerImpl,
 * along with the name and signature. All but the unbound property also receive the bound receiver.
 * Rendering prints a reflected function's descriptor when one is available and otherwise falls
 * back to the superclass text.
 */
package app.core;

public class TypeInfoFactory extends ReflectionProvider {
    @Override
    public ClassInfo classFor(Class rawType) {
        return ClassInfoCache.classInfo(rawType);
    }

    @Override
    public DeclarationContainer packageFor(Class rawClass, String bindingsSource) {
        // bindingsSource is ignored; the result depends only on the class.
        return ClassInfoCache.packageInfo(rawClass);
    }

    @Override
    public FunctionInfo function(FunctionRef field) {
        return new FunctionInfoImpl(toUiInfo(field), field.getName(), field.getSignature(), field.getBoundReceiver());
    }

    @Override
    public PropertyInfo property(PropertyRef method) {
        return new PropertyInfoImpl(toUiInfo(method), method.getName(), method.getSignature(), method.getBoundReceiver());
    }

    @Override
    public MutablePropertyInfo mutableProperty(MutablePropertyRef member) {
        return new MutablePropertyInfoImpl(toUiInfo(member), member.getName(), member.getSignature(), member.getBoundReceiver());
    }

    @Override
    public MemberPropertyInfo memberProperty(MemberPropertyRef member) {
        return new MemberPropertyInfoImpl(toUiInfo(member), member.getName(), member.getSignature(), member.getBoundReceiver());
    }

    @Override
    public UnboundPropertyInfo unboundProperty(UnboundPropertyRef member) {
        return new UnboundPropertyInfoImpl(toUiInfo(member), member.getName(), member.getSignature());
    }

    @Override
    public String renderCallable(CallableBase valueType) {
        FunctionInfo field = FunctionReflection.reflect(valueType);
        FunctionInfoImpl overrideField = field != null ? ReflectionUtils.asFunctionImpl(field) : null;
        if (overrideField != null) {
            return DescriptorRenderer.INSTANCE.renderFunction(overrideField.getDescriptor());
        } else {
            String propName = super.renderCallable(valueType);
            return propName;
        }
    }

    @Override
    public String renderLambda(LambdaBase valueType) {
        // Lambdas render through the same path as callable references.
        return renderCallable(valueType);
    }

    private static ContainerImpl toUiInfo(CallableRef member) {
        DeclarationContainer annotated =  member.getOwner();
        if(annotated instanceof ContainerImpl) {
            return (ContainerImpl) annotated;
        }
        return LocalContainer.INSTANCE;
    }
}
