/*
 * Runs code generation for X protocol classes in each annotation-processing round. Every class
 * carrying a request, GLX render, reply, event or error annotation goes to its matching generator.
 * Unless roundOneOnly is set, classes carrying an envelope or render-factory annotation are
 * recorded in the four collections below, and in the final round, when processingOver is true, the
 * records become vector classes. Requests and replies get one vector class per opcode enum, while
 * events and render factories get one each. Nothing clears the collections, so entries stay on
 * this instance for as long as it lives.
 */
package com.meldavex.rx.xprotocol.apt;

import com.meldavex.rx.xprotocol.apt.element.EventEnvelopeElement;
import com.meldavex.rx.xprotocol.apt.element.GLXRenderCommandFactoryElement;
import com.meldavex.rx.xprotocol.apt.element.ReplyEnvelopeElement;
import com.meldavex.rx.xprotocol.apt.element.RequestEnvelopeElement;
import com.meldavex.rx.xprotocol.apt.generator.ErrorEnvelopeGenerator;
import com.meldavex.rx.xprotocol.apt.generator.EventEnvelopeGenerator;
import com.meldavex.rx.xprotocol.apt.generator.EventVectorGenerator;
import com.meldavex.rx.xprotocol.apt.generator.RenderCmdFactoryGenerator;
import com.meldavex.rx.xprotocol.apt.generator.RenderCmdVectorGenerator;
import com.meldavex.rx.xprotocol.apt.generator.ReplyEnvelopeGenerator;
import com.meldavex.rx.xprotocol.apt.generator.ReplyVectorGenerator;
import com.meldavex.rx.xprotocol.apt.generator.RequestEnvelopeGenerator;
import com.meldavex.rx.xprotocol.apt.generator.RequestVectorGenerator;
import com.meldavex.rx.xserver.clientconnector.annotations.ErrorProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.EventEnvelope;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRender;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.RequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.annotations.RequestProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * The main entry point for all X protocol annotation processors.<br/><br/>
 *
 * Envelope classes are generated per annotated protocol class in every round. Unless
 * <code>roundOneOnly</code> is set, envelope elements are collected during the rounds and the
 * vector classes are generated in the final round.
 */
@SupportedAnnotationTypes("*")
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class ProtocolAnnotationProcessor extends AbstractProcessor {

    /**
     * Request envelopes grouped by the opcode enum class their request reports, with each key
     * producing one RequestVector in the final round; HashMap gives no iteration order, so vectors
     * for different enums are generated in no fixed order.
     */
    private final Map<Class<? extends Enum>, List<RequestEnvelopeElement>> requestEnvelopes = new HashMap<>();
    /**
     * Render command factories from every round, all passed together to one
     * RenderCmdVectorGenerator call in the final round.
     */
    private final List<GLXRenderCommandFactoryElement> renderFactories = new ArrayList<>();
    /**
     * Reply envelopes grouped by opcode enum class, one ReplyVector per key, in no fixed order.
     */
    private final Map<Class<? extends Enum>, List<ReplyEnvelopeElement>> replyEnvelopes = new HashMap<>();
    /**
     * Event envelopes from every round, turned into a single EventVector in the final round.
     */
    private final List<EventEnvelopeElement> eventEnvelopes = new ArrayList<>();

    /**
     * When true, only the per-class generators run: nothing is recorded and no vector class is
     * generated; RunAnnotationProcessors passes true when started with -pattern.
     */
    private final boolean roundOneOnly;

    public ProtocolAnnotationProcessor(boolean roundOneOnly) {
        this.roundOneOnly = roundOneOnly;
    }

    /**
     * Default for creation without arguments: a full run that also generates vector classes.
     */
    public ProtocolAnnotationProcessor() {
        this(false);
    }

    /**
     * Counts calls to process and is used only in the NOTE message; it is incremented first, so
     * the first round reports 1.
     */
    private int round = 0;

    /**
     * See {@link javax.annotation.processing.Processor#process(Set, RoundEnvironment)}
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        round++;

        processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing X protocol, round " + round + "... ");

        // Each per-class generator runs before the matching collecting step; a source written
        // during a round is only returned by getElementsAnnotatedWith in a later round, where a
        // collecting step can record it before the final round.
        processRequests(roundEnv);

        if (!roundOneOnly) {
            // In the final round these collecting calls stop collecting and generate the vector
            // classes instead.
            processRequestEnvelopes(roundEnv);
        }
        processGLXRenderCommands(roundEnv);

        if (!roundOneOnly) {
            processGLXRenderCommandFactories(roundEnv);
        }

        processReplies(roundEnv);

        if (!roundOneOnly) {
            processReplyEnvelopes(roundEnv);
        }
        processEvents(roundEnv);

        if (!roundOneOnly) {
            processEventEnvelopes(roundEnv);
        }
        processErrors(roundEnv);

        // Returning false leaves every annotation unclaimed, so later processors in the same run
        // are still offered them.
        return false;
    }

    /**
     * Errors have no collecting or vector step; each ErrorProtocol type only gets an envelope
     * generated.
     */
    private void processErrors(RoundEnvironment roundEnv) {
        for (Element type : roundEnv.getElementsAnnotatedWith(ErrorProtocol.class)) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing " + type);

            // The cast requires every annotated element to be a type; an annotated method or field
            // would throw ClassCastException here.
            ErrorEnvelopeGenerator.generate(processingEnv, (TypeElement)type);
        }
    }

    private void processEventEnvelopes(RoundEnvironment roundEnv) {
        // Before the final round this records each EventEnvelope type; in the final round it
        // generates one EventVector from all records, skipped when none were made.
        if (!roundEnv.processingOver()) {
            for (Element type : roundEnv.getElementsAnnotatedWith(EventEnvelope.class)) {
                EventEnvelopeElement envelope = new EventEnvelopeElement(processingEnv, (TypeElement)type);
                eventEnvelopes.add(envelope);
            }
        } else if (!eventEnvelopes.isEmpty()) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Generating EventVector");
            EventVectorGenerator.generate(processingEnv, eventEnvelopes);
        }
    }

    private void processEvents(RoundEnvironment roundEnv) {
        for (Element type : roundEnv.getElementsAnnotatedWith(EventProtocol.class)) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing " + type);

            EventEnvelopeGenerator.generate(processingEnv, (TypeElement)type);
        }
    }

    /**
     * Same two-phase pattern as events: record GLXRenderFactory types until the final round, then
     * emit one RenderVector if any were recorded.
     */
    private void processGLXRenderCommandFactories(RoundEnvironment roundEnv) {
        if (!roundEnv.processingOver()) {
            for (Element type : roundEnv.getElementsAnnotatedWith(GLXRenderFactory.class)) {
                GLXRenderCommandFactoryElement factory = new GLXRenderCommandFactoryElement(processingEnv, (TypeElement)type);
                renderFactories.add(factory);
            }
        } else if (!renderFactories.isEmpty()) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Generating RenderVector");
            RenderCmdVectorGenerator.generate(processingEnv, renderFactories);
        }
    }

    /**
     * Each GLXRender type gets a render command factory generated, regardless of roundOneOnly.
     */
    private void processGLXRenderCommands(RoundEnvironment roundEnv) {
        for (Element type : roundEnv.getElementsAnnotatedWith(GLXRender.class)) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing " + type);

            RenderCmdFactoryGenerator.generate(processingEnv, (TypeElement)type);
        }
    }

    private void processReplies(RoundEnvironment roundEnv) {
        for (Element type : roundEnv.getElementsAnnotatedWith(ReplyProtocol.class)) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing " + type);

            ReplyEnvelopeGenerator.generate(processingEnv, (TypeElement)type);
        }
    }

    private void processReplyEnvelopes(RoundEnvironment roundEnv) {
        if (!roundEnv.processingOver()) {
            for (Element type : roundEnv.getElementsAnnotatedWith(ReplyEnvelope.class)) {
                ReplyEnvelopeElement envelope = new ReplyEnvelopeElement(processingEnv, (TypeElement)type);
                // The grouping key comes from the wrapped reply: two envelopes whose replies
                // report enum A and one reporting enum B give lists of sizes 2 and 1, and later
                // two ReplyVector classes.
                Class<? extends Enum> opcodeEnum = envelope.getReply().getOpCodeEnum();
                List<ReplyEnvelopeElement> list = replyEnvelopes.get(opcodeEnum);

                if (list == null) {
                    list = new ArrayList<>();
                    replyEnvelopes.put(opcodeEnum, list);
                }
                list.add(envelope);
            }
        } else {
            // Generate vector classes for these reply elements.
            for (Map.Entry<Class<? extends Enum>, List<ReplyEnvelopeElement>> entry : replyEnvelopes.entrySet()) {
                // An empty map just skips this loop, so no isEmpty guard is needed as it is for
                // events.
                processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE,
                        "Generating ReplyVector class for " + entry.getKey().getSimpleName());

                ReplyVectorGenerator.generate(processingEnv, entry.getKey(), entry.getValue());
            }
        }
    }

    private void processRequestEnvelopes(RoundEnvironment roundEnv) {
        if (!roundEnv.processingOver()) {
            for (Element type : roundEnv.getElementsAnnotatedWith(RequestEnvelope.class)) {
                RequestEnvelopeElement envelope = new RequestEnvelopeElement(processingEnv, (TypeElement)type);
                // Grouped by the request's opcode enum class in the same way as replies, so each
                // enum gets its own RequestVector.
                Class<? extends Enum> opcodeEnum = envelope.getRequest().getOpCodeEnum();
                List<RequestEnvelopeElement> list = requestEnvelopes.get(opcodeEnum);

                if (list == null) {
                    list = new ArrayList<>();
                    requestEnvelopes.put(opcodeEnum, list);
                }
                list.add(envelope);
            }
        } else {
            // Generate vector classes for these request elements.
            for (Map.Entry<Class<? extends Enum>, List<RequestEnvelopeElement>> entry : requestEnvelopes.entrySet()) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE,
                        "Generating RequestVector for " + entry.getKey().getSimpleName());

                // Each call receives every envelope recorded for that enum across all earlier
                // rounds.
                RequestVectorGenerator.generate(processingEnv, entry.getKey(), entry.getValue());
            }
        }
    }

    private void processRequests(RoundEnvironment roundEnv) {
        for (Element type : roundEnv.getElementsAnnotatedWith(RequestProtocol.class)) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing " + type);

            RequestEnvelopeGenerator.generate(processingEnv, (TypeElement)type);
        }
    }
}
