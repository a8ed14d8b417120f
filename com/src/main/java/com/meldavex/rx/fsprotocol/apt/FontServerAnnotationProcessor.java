/*
 * Runs once per javac annotation-processing round and generates an envelope class for each type
 * that carries one of the four per-kind marker annotations: request, reply, error or event. Types
 * that carry the matching envelope annotation are turned into element descriptors and collected
 * across rounds in four lists. In the final round, once the compiler reports that processing is
 * over, each non-empty list goes to its vector generator. With roundOneOnly set, the collecting
 * and vector steps are skipped and only envelope classes are generated.
 */
package com.meldavex.rx.fsprotocol.apt;

import com.meldavex.rx.fsprotocol.annotations.FontServerError;
import com.meldavex.rx.fsprotocol.annotations.FontServerErrorEnvelope;
import com.meldavex.rx.fsprotocol.annotations.FontServerEvent;
import com.meldavex.rx.fsprotocol.annotations.FontServerEventEnvelope;
import com.meldavex.rx.fsprotocol.annotations.FontServerReply;
import com.meldavex.rx.fsprotocol.annotations.FontServerReplyEnvelope;
import com.meldavex.rx.fsprotocol.annotations.FontServerRequest;
import com.meldavex.rx.fsprotocol.annotations.FontServerRequestEnvelope;
import com.meldavex.rx.fsprotocol.apt.element.FSErrorEnvelopeElement;
import com.meldavex.rx.fsprotocol.apt.element.FSEventEnvelopeElement;
import com.meldavex.rx.fsprotocol.apt.element.FSReplyEnvelopeElement;
import com.meldavex.rx.fsprotocol.apt.element.FSRequestEnvelopeElement;
import com.meldavex.rx.fsprotocol.apt.generator.FSErrorEnvelopeGenerator;
import com.meldavex.rx.fsprotocol.apt.generator.FSErrorVectorGenerator;
import com.meldavex.rx.fsprotocol.apt.generator.FSEventEnvelopeGenerator;
import com.meldavex.rx.fsprotocol.apt.generator.FSEventVectorGenerator;
import com.meldavex.rx.fsprotocol.apt.generator.FSReplyEnvelopeGenerator;
import com.meldavex.rx.fsprotocol.apt.generator.FSReplyVectorGenerator;
import com.meldavex.rx.fsprotocol.apt.generator.FSRequestEnvelopeGenerator;
import com.meldavex.rx.fsprotocol.apt.generator.FSRequestVectorGenerator;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

import org.jetbrains.annotations.NotNull;

/**
 * With "*" process() runs in every round, including the final one where the vectors are generated.
 * Returning false leaves every annotation unclaimed, so later processors are still offered them.
 */
@SupportedAnnotationTypes("*")
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class FontServerAnnotationProcessor extends AbstractProcessor {

	/**
	 * These lists live on the instance because the vectors are built only in the final round,
	 * after every earlier round has added its envelope types.
	 */
	@NotNull private final List<FSRequestEnvelopeElement> requestEnvelopes = new ArrayList<FSRequestEnvelopeElement>();
	private final List<FSReplyEnvelopeElement> replyEnvelopes = new ArrayList<FSReplyEnvelopeElement>();
	private final List<FSErrorEnvelopeElement> errorEnvelopes = new ArrayList<FSErrorEnvelopeElement>();
	private final List<FSEventEnvelopeElement> eventEnvelopes = new ArrayList<FSEventEnvelopeElement>();
	
	/**
	 * When true, no envelope elements are collected and no vector is generated in any round.
	 */
	private final boolean roundOneOnly;
	
	/**
	 * Counts calls to process and is used only in the progress note.
	 */
	private int round = 0;
	
	public FontServerAnnotationProcessor(boolean roundOneOnly) {
		this.roundOneOnly = roundOneOnly;
	}
	
	/**
	 * This no-argument form enables vector generation and is the one service-loader discovery of
	 * processors needs.
	 */
	public FontServerAnnotationProcessor() {
		this(false);
	}

	@Override
	public boolean process(final Set<? extends TypeElement> annotations, final RoundEnvironment roundEnv) {
		// Incrementing before the note makes the first round report as round 1.
		round++;
		
		processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing font protocol, round " + round + "... ");
	
		//-----------------------------------------------------------------------
		//
		//	G E N E R A T E
		//
		//	Generate all of the classes for each annotation.
		//
		//-----------------------------------------------------------------------
		
		// Request Envelopes
		for(Element element: roundEnv.getElementsAnnotatedWith(FontServerRequest.class)) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing "+element);
			// The cast relies on @FontServerRequest targeting only ElementType.TYPE, so every
			// annotated element is a type.
			FSRequestEnvelopeGenerator.generate(processingEnv, (TypeElement)element);
		}
		
			
		if(!this.roundOneOnly) {
			// Envelopes are gathered in each non-final round; in the final round the list is only
			// read, so an envelope type first seen then would not be collected.
			if(!roundEnv.processingOver()) {	
				for(Element element: roundEnv.getElementsAnnotatedWith(FontServerRequestEnvelope.class)) {
					FSRequestEnvelopeElement envelope = FSRequestEnvelopeElement.create(processingEnv, (TypeElement)element); 
					requestEnvelopes.add(envelope);
				}
			} else {
				// An empty list means no request envelope type was seen, so no request vector is
				// generated.
				if(!requestEnvelopes.isEmpty()) {
					processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Generating CoreRequestVector");
					// Request and reply vectors are generated against the FSOpCode enum, while
					// error and event vectors take only their envelope list.
					FSRequestVectorGenerator.generate(processingEnv, FSOpCode.class, requestEnvelopes);
				}
			}
		}
		

		// Reply Envelopes
		for(Element element: roundEnv.getElementsAnnotatedWith(FontServerReply.class)) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing "+element);
			// As with requests, the cast holds because @FontServerReply targets only types.
			FSReplyEnvelopeGenerator.generate(processingEnv, (TypeElement)element);
		}
		
			
		if(!this.roundOneOnly) {
			if(!roundEnv.processingOver()) {	
				// Reply envelopes follow the same collect-then-generate split as requests.
				for(Element element: roundEnv.getElementsAnnotatedWith(FontServerReplyEnvelope.class)) {
					FSReplyEnvelopeElement envelope = FSReplyEnvelopeElement.create(processingEnv, (TypeElement)element); 
					replyEnvelopes.add(envelope);
				}
			} else {
				if(!replyEnvelopes.isEmpty()) {
					processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Generating CoreReplyVector");
					FSReplyVectorGenerator.generate(processingEnv, FSOpCode.class, replyEnvelopes);
				}
			}
		}
		
		
		// Error Envelopes
		for(Element element: roundEnv.getElementsAnnotatedWith(FontServerError.class)) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing "+element);
			// The cast holds because @FontServerError targets only types.
			FSErrorEnvelopeGenerator.generate(processingEnv, (TypeElement)element);
		}
		
		if(!this.roundOneOnly) {
			if(!roundEnv.processingOver()) {	
				for(Element element: roundEnv.getElementsAnnotatedWith(FontServerErrorEnvelope.class)) {
					// Error envelopes are collected into errorEnvelopes and kept until the final
					// round.
					final FSErrorEnvelopeElement envelope = FSErrorEnvelopeElement.create(processingEnv, (TypeElement)element); 
					errorEnvelopes.add(envelope);
				}
			} else {
				if(!errorEnvelopes.isEmpty()) {
					processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Generating ErrorVector");
					FSErrorVectorGenerator.generate(processingEnv, errorEnvelopes);
				}
			}
		}
		
		
		// Event Envelopes
		for(Element element: roundEnv.getElementsAnnotatedWith(FontServerEvent.class)) {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Processing "+element);
			// The cast holds because @FontServerEvent targets only types.
			FSEventEnvelopeGenerator.generate(processingEnv, (TypeElement)element);
		}
		
			
		if(!this.roundOneOnly) {
			if(!roundEnv.processingOver()) {	
				for(Element element: roundEnv.getElementsAnnotatedWith(FontServerEventEnvelope.class)) {
					FSEventEnvelopeElement envelope = FSEventEnvelopeElement.create(processingEnv, (TypeElement)element); 
					eventEnvelopes.add(envelope);
				}
			} else {
				// The event vector is generated only when at least one event envelope was
				// collected in an earlier round.
				if(!eventEnvelopes.isEmpty()) {
					processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "Generating EventVector");
					FSEventVectorGenerator.generate(processingEnv, eventEnvelopes);
				}
			}
		}
				
		// The same value is returned in every round, whether or not anything was generated.
		return false;
	}
	
}
