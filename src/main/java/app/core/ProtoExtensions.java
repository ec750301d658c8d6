/*
 * Defines twelve extensions once, in the static initializer, and adds them to a registry on
 * request. Eight are repeated PayloadMessage extensions at field number 150, each on a different
 * containing message. NodeMessage also carries repeated PayloadMessage extensions at 152 and 153
 * and a singular Counter at 151. IntHostMessage gets a singular int32 at 151 with default 0.
 * registerExtensions adds all twelve to a given registry.
 */
package app.core;

public abstract class ProtoExtensions {
   public static final ProtoMessage.Extension intExtension;
   public static final ProtoMessage.Extension requestMessageExtension;
   public static final ProtoMessage.Extension responseMessageExtension;
   public static final ProtoMessage.Extension eventExtension;
   public static final ProtoMessage.Extension nodeExtension;
   public static final ProtoMessage.Extension flagExtension;
   public static final ProtoMessage.Extension counterExtension;
   public static final ProtoMessage.Extension nestedMessageExtension;
   public static final ProtoMessage.Extension sessionExtension;
   public static final ProtoMessage.Extension timerExtension;
   public static final ProtoMessage.Extension ruleExtension;
   public static final ProtoMessage.Extension labelExtension;
   static {
      // Singular int32 extension with default value 0 at field 151 of IntHostMessage, exposed as
      // Integer.
      intExtension = ProtoMessage.newSingularExtension(IntHostMessage.getDefaultInstance(), 0, null, null, 151, WireTypes.FieldKind.INT32, Integer.class);
      // Field number 150 is reused on several containing messages, which is allowed because
      // extension numbers only need to be distinct within one containing message.
      requestMessageExtension = ProtoMessage.newRepeatedExtension(RequestMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      responseMessageExtension = ProtoMessage.newRepeatedExtension(ResponseMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      eventExtension = ProtoMessage.newRepeatedExtension(EventMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      nodeExtension = ProtoMessage.newRepeatedExtension(NodeMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      // NodeMessage holds extensions at 150, 152, 153 and the Counter at 151; these four numbers
      // must stay distinct within NodeMessage.
      nestedMessageExtension = ProtoMessage.newRepeatedExtension(NodeMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 152, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      flagExtension = ProtoMessage.newRepeatedExtension(NodeMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 153, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      // Unlike its neighbors this extension is singular, so a NodeMessage carries at most one
      // Counter at field 151.
      counterExtension = ProtoMessage.newSingularExtension(NodeMessage.getDefaultInstance(), PayloadMessage.Group.Counter.getDefaultInstance(), PayloadMessage.Group.Counter.getDefaultInstance(), null, 151, WireTypes.FieldKind.MESSAGE, PayloadMessage.Group.Counter.class);
      sessionExtension = ProtoMessage.newRepeatedExtension(SessionMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      timerExtension = ProtoMessage.newRepeatedExtension(TimerMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      ruleExtension = ProtoMessage.newRepeatedExtension(RuleMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
      labelExtension = ProtoMessage.newRepeatedExtension(LabelMessage.getDefaultInstance(), PayloadMessage.getDefaultInstance(), null, 150, WireTypes.FieldKind.MESSAGE, false, PayloadMessage.class);
   }

   /**
    * Each extension defined above is added once; one created but left out here would be missing
    * from the registry.
    */
   public static void registerExtensions(ExtensionRegistry registry) {
      registry.add(intExtension);
      registry.add(requestMessageExtension);
      registry.add(responseMessageExtension);
      registry.add(eventExtension);
      registry.add(nodeExtension);
      registry.add(nestedMessageExtension);
      registry.add(flagExtension);
      registry.add(counterExtension);
      registry.add(sessionExtension);
      registry.add(timerExtension);
      registry.add(ruleExtension);
      registry.add(labelExtension);
   }
}
