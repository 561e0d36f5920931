// Not built. Library members and kinds of unnamed.ActionRunnable, moved here from ActionRunnable.java with their lines
// intact; each block is headed by the lines it came from and why it needs more than small mends.

// ---- ActionRunnable.java lines 34-34 (import of Material CarouselLayoutManager, used only by kind 11; the served Material 1.4.0 has no carousel) ----
import com.google.android.material.carousel.CarouselLayoutManager;
// ---- ActionRunnable.java lines 80-514 (sendCapiEvents (kind 9): Facebook SDK conversions API gateway internals, which the served SDK runs itself) ----
/**
 * Turns the queued app event request into conversions API events and posts the next batch
 * of at most ten pending events.
 */
private void sendCapiEvents() {
    CapiRequest request = (CapiRequest) target;

    String graphPath = request.graphPath;
    // The graph path must split on "/" into exactly two components. Any other shape is logged and
    // the request is dropped.
    List nodes = (graphPath != null) ? StringSplitter.split(graphPath, new String[]{"/"}, 0, 6) : null;
    if (nodes == null || nodes.size() != 2) {
      LogCompanion.log(LogBehavior.DEVELOPER_ERRORS, "CAPITransformerWebRequests",
          "\n GraphPathComponents Error when logging: \n%s",
          request);
      return;
    }

    String url;
    try {
      // A missing credentials object surfaces as UninitializedPropertyAccessException, which the
      // catch below turns into a log entry and an early return.
      CapiCredentials credentials = CapiState.credentials;
      if (credentials == null) {
        RuntimeHelpers.throwUninitialized("credentials");
        throw null;
      }
      url = credentials.cloudBridgeUrl + "/capi/" + credentials.datasetId + "/events";
    } catch (UninitializedPropertyAccessException e) {
      LogCompanion.log(LogBehavior.DEVELOPER_ERRORS, "CAPITransformerWebRequests",
          "\n Credentials not initialized Error when logging: \n%s", e);
      return;
    }

    JSONObject parameters = request.parameters;
    List transformedEvents;
    if (parameters != null) {
      HashMap parameterMap = JsonUtils.toMap(parameters);
      // An insertion-ordered copy, so custom_events either comes after the original parameters or
      // replaces an existing entry in place.
      LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>(parameterMap);
      params.put("custom_events", request.customEvents);
      StringBuilder description = new StringBuilder();
      for (String key : params.keySet()) {
        description.append(key);
        description.append(" : ");
        description.append(params.get(key));
        description.append(System.getProperty("line.separator"));
      }
      synchronized (LoggingSettings.lock) {
      }
      Map<String, Object> userData = new LinkedHashMap<>();
      Map<String, Object> appData = new LinkedHashMap<>();
      ArrayList<Map<String, Object>> customEventList = new ArrayList<>();
      Map<String, Object> restOfData = new LinkedHashMap<>();
      // The parameters must carry an "event" string. The comparisons below require it to be
      // present.
      String eventType = (String) params.get("event");
      // 1: install event, 2: custom app events, 3: anything else
      int eventKind;
      if (eventType.equals("MOBILE_APP_INSTALL")) {
        eventKind = 1;
      } else if (eventType.equals("CUSTOM_APP_EVENTS")) {
        eventKind = 2;
      } else {
        eventKind = 3;
      }
      // Event types other than the two named above produce no events, so nothing is queued or sent
      // for them.
      if (eventKind != 3) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
          String key = entry.getKey();
          Object value = entry.getValue();
          AppEventField field = null;
          // Keys are matched by their raw string against the known app event fields. Unmatched
          // keys fall through to the custom-events and option handling.
          for (AppEventField candidate : AppEventField.values()) {
            if (candidate.rawValue.equals(key)) {
              field = candidate;
              break;
            }
          }
          if (field != null) {
            Map topLevelMappings = CapiTransformer.topLevelFieldMappings;
            FieldMapping mapping = (FieldMapping) topLevelMappings.get(field);
            // Fields without a mapping, or mapped to section 0, are ignored.
            if (mapping == null || mapping.section == 0) {
              continue;
            }
            int section = EnumValues.ordinal(mapping.section);
            if (section == 0) {
              // USER_DATA holds a JSON object string whose entries are merged flat into user_data.
              // Malformed JSON is logged and skipped, and the other keys are still processed.
              if (field == AppEventField.USER_DATA) {
                try {
                  userData.putAll(JsonUtils.toMap(new JSONObject((String) value)));
                } catch (JSONException e) {
                  LogCompanion.log(LogBehavior.APP_EVENTS, "AppEventsConversionsAPITransformer",
                      "\n transformEvents JSONException: \n%s\n%s", value, e);
                }
              } else {
                FieldMapping userDataMapping = (FieldMapping) topLevelMappings.get(field);
                if (userDataMapping != null && userDataMapping.field != 0) {
                  userData.put(EnumValues.fieldKey(userDataMapping.field), value);
                }
              }
            } else if (section == 1) {
              FieldMapping appDataMapping = (FieldMapping) topLevelMappings.get(field);
              if (appDataMapping != null && appDataMapping.field != 0) {
                appData.put(EnumValues.fieldKey(appDataMapping.field), value);
              }
            }
          } else if (eventKind != 2 || !key.equals("custom_events") || !(value instanceof String)) {
            // Keep only the data processing option keys
            int matchedOption = 0;
            // Apart from custom_events, an unmatched key is kept only if it is one of the three
            // data processing option keys. These end up at the top level of every event.
            for (int option : EnumValues.values(3)) {
              String optionKey;
              if (option == 1) {
                optionKey = "data_processing_options";
              } else if (option == 2) {
                optionKey = "data_processing_options_country";
              } else if (option == 3) {
                optionKey = "data_processing_options_state";
              } else {
                throw null;
              }
              if (optionKey.equals(key)) {
                matchedOption = option;
                break;
              }
            }
            if (matchedOption != 0) {
              restOfData.put(key, value);
            }
          } else {
            String customEventsJson = (String) value;
            ArrayList<Map<String, Object>> parsedEvents = new ArrayList<>();
            ArrayList<Map<String, Object>> convertedEvents = null;
            try {
              // custom_events is a JSON array of JSON object strings. One parse failure discards
              // every custom event from this value.
              ArrayList rawEvents = JsonUtils.toList(new JSONArray(customEventsJson));
              int rawCount = rawEvents.size();
              for (int index = 0; index < rawCount; index++) {
                parsedEvents.add(JsonUtils.toMap(new JSONObject((String) rawEvents.get(index))));
              }
              if (!parsedEvents.isEmpty()) {
                convertedEvents = new ArrayList<>();
                for (Map<String, Object> event : parsedEvents) {
                  Map<String, Object> customData = new LinkedHashMap<>();
                  Map<String, Object> eventData = new LinkedHashMap<>();
                  for (String eventKey : event.keySet()) {
                    CustomEventField eventField = null;
                    for (CustomEventField candidate : CustomEventField.values()) {
                      if (candidate.rawValue.equals(eventKey)) {
                        eventField = candidate;
                        break;
                      }
                    }
                    CustomFieldMapping fieldMapping =
                        (CustomFieldMapping) CapiTransformer.customEventFieldMappings.get(eventField);
                    // Event keys with no known field or no mapping are dropped from the event.
                    if (eventField == null || fieldMapping == null) {
                      continue;
                    }
                    int targetField = fieldMapping.field;
                    int targetSection = fieldMapping.section;
                    // Section 3 goes into custom_data with its value transformed, section 0 goes
                    // to the event's top level, and other sections are ignored.
                    if (targetSection != 0) {
                      if (targetSection == 3) {
                        customData.put(EnumValues.customDataKey(targetField),
                            CapiTransformer.transformValue(eventKey, event.get(eventKey)));
                      }
                    } else {
                      try {
                        String capiKey = EnumValues.customDataKey(targetField);
                        if (eventField == CustomEventField.EVENT_NAME && (String) event.get(eventKey) != null) {
                          String eventName = (String) event.get(eventKey);
                          Map eventNames = CapiTransformer.eventNameMappings;
                          // Only names present in the mapping are replaced. A name mapped to null
                          // becomes an empty string, and unmapped names pass through unchanged.
                          if (eventNames.containsKey(eventName)) {
                            StandardEventName standardName = (StandardEventName) eventNames.get(eventName);
                            if (standardName != null) {
                              eventName = standardName.capiName;
                            } else {
                              eventName = "";
                            }
                          }
                          eventData.put(capiKey, eventName);
                          continue;
                        }
                        // EVENT_TIME must be an Integer. Another type is logged as a
                        // ClassCastException, and only that field is lost.
                        if (eventField == CustomEventField.EVENT_TIME && (Integer) event.get(eventKey) != null) {
                          eventData.put(capiKey, CapiTransformer.transformValue(eventKey, event.get(eventKey)));
                        }
                      } catch (ClassCastException e) {
                        LogCompanion.log(LogBehavior.APP_EVENTS, "AppEventsConversionsAPITransformer",
                            "\n transformEvents ClassCastException: \n %s ",
                            CompatUtils.stackTraceToString(e));
                      }
                    }
                  }
                  // custom_data is attached only when at least one field was mapped to it.
                  if (!customData.isEmpty()) {
                    eventData.put("custom_data", customData);
                  }
                  convertedEvents.add(eventData);
                }
              }
            } catch (JSONException e) {
              LogCompanion.log(LogBehavior.APP_EVENTS, "AppEventsConversionsAPITransformer",
                  "\n transformEvents JSONException: \n%s\n%s", customEventsJson, e);
              convertedEvents = null;
            }
            if (convertedEvents != null) {
              customEventList.addAll(convertedEvents);
            }
          }
        }
      }
      if (eventKind != 3) {
        Object installTimestamp = params.get("install_timestamp");
        Map<String, Object> commonFields = new LinkedHashMap<>();
        commonFields.put("action_source", "app");
        commonFields.put("user_data", userData);
        commonFields.put("app_data", appData);
        commonFields.putAll(restOfData);
        int kindOrdinal = EnumValues.ordinal(eventKind);
        if (kindOrdinal != 0) {
          if (kindOrdinal == 1 && !customEventList.isEmpty()) {
            ArrayList<Map<String, Object>> mergedEvents = new ArrayList<>();
            transformedEvents = mergedEvents;
            int size = customEventList.size();
            for (int index = 0; index < size; index++) {
              // Common fields go in first, so a custom event's own keys override them. Three
              // custom events yield three maps, each with action_source "app".
              Map<String, Object> merged = new LinkedHashMap<>();
              merged.putAll(commonFields);
              merged.putAll(customEventList.get(index));
              mergedEvents.add(merged);
            }
          } else {
            transformedEvents = null;
          }
        } else if (installTimestamp != null) {
          Map<String, Object> installEvent = new LinkedHashMap<>();
          installEvent.putAll(commonFields);
          installEvent.put("event_name", "MobileAppInstall");
          installEvent.put("event_time", installTimestamp);
          transformedEvents = CommonUtils.listOf(installEvent);
        } else {
          transformedEvents = null;
        }
      } else {
        transformedEvents = null;
      }
    } else {
      transformedEvents = null;
    }
    if (transformedEvents == null) {
      return;
    }

    // New events join the queue before trimming. For example, 995 pending plus 12 new is 1007, so
    // the 7 oldest are dropped and 1000 stay.
    CapiState.getPendingEvents().addAll(transformedEvents);

    // Keep at most 1000 pending events, dropping the oldest.
    int numEventsOverLimit = Math.max(0, CapiState.getPendingEvents().size() - 1000);

    if (numEventsOverLimit > 0) {
      List pending = CapiState.getPendingEvents();
      if (numEventsOverLimit < 0) {
        ErrorUtils.illegalArgument(MiscUtils.wrapNumber(numEventsOverLimit, "Requested element count ",
            " is less than zero."));
        return;
      }
      List kept;
      if (numEventsOverLimit == 0) {
        kept = ListUtils.toList(pending);
      } else {
        int remaining = pending.size() - numEventsOverLimit;
        if (remaining <= 0) {
          kept = EmptyReadOnlyList.INSTANCE;
        } else if (remaining == 1) {
          kept = CommonUtils.listOf(ListUtils.last(pending));
        } else {
          // Keep the tail starting at index numEventsOverLimit. Random-access lists are read by
          // index, and other lists by a single iterator pass, so the copy stays linear.
          ArrayList copy = new ArrayList<>(remaining);
          if (pending instanceof RandomAccess) {
            int size = pending.size();
            for (int index = numEventsOverLimit; index < size; index++) {
              copy.add(pending.get(index));
            }
          } else {
            Iterator iterator = pending.listIterator(numEventsOverLimit);
            while (iterator.hasNext()) {
              copy.add(iterator.next());
            }
          }
          kept = copy;
        }
      }
      ErrorReporter.checkNotNull(kept);
      CapiState.pendingEvents = kept;
    }

    // Send at most ten events per call, taken from the front. With 1000 pending, 10 are posted and
    // 990 wait for later calls.
    int numEventsToProcess = Math.min(CapiState.getPendingEvents().size(), 10);
    List pendingEvents = CapiState.getPendingEvents();
    IntSpan range = new IntSpan(0, numEventsToProcess - 1, 1);
    List eventsToProcess;
    if (range.isEmpty()) {
      eventsToProcess = EmptyReadOnlyList.INSTANCE;
    } else {
      // Copy the batch out before the clear on the next line, because subList is a view that the
      // clear would empty.
      eventsToProcess = ListUtils.toList(pendingEvents.subList(0, range.last + 1));
    }
    // The batch is taken off the queue before the request is made; only the handler created below
    // receives these events afterwards.
    CapiState.getPendingEvents().subList(0, numEventsToProcess).clear();

    JSONArray events = new JSONArray(eventsToProcess);

    Map<String, Object> body = new LinkedHashMap<>();
    body.put("data", events);

    // Credentials are read again at send time. Unlike the first read, a failure here is not caught
    // inside this method.
    CapiCredentials credentials = CapiState.credentials;
    if (credentials == null) {
      RuntimeHelpers.throwUninitialized("credentials");
      throw null;
    }
    body.put("accessKey", credentials.accessKey);

    JSONObject jsonO = new JSONObject(body);

    // The logged copy does not carry the access key.
    Map<String, Object> loggedBody = new LinkedHashMap<>(body);
    // Only the logged map gets the placeholder. jsonO was built from the real body, so the server
    // still receives the key. The copy is shallow and shares the same events array.
    loggedBody.put("accessKey", "<redacted>");
    String transformedJson;
    try {
      // Pretty-printed with an indent of 2 for the log. A JSONException is rethrown unchecked.
      transformedJson = new JSONObject(loggedBody).toString(2);
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }

    // Print out the events that are being transformed and being sent to CAPI.
    LogCompanion.log(LogBehavior.APP_EVENTS,
        "CAPITransformerWebRequests",
        "\nTransformed_CAPI_JSON:\nURL: %s\nFROM=========\n%s\n>>>>>>TO>>>>>>\n%s\n=============\n",
        url,
        request,
        transformedJson);

    String requestBody = jsonO.toString();
    Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json");
    CapiResponseHandler handler = new CapiResponseHandler(0, eventsToProcess);
    try {
      URL endpoint = new URL(url);
      HttpURLConnection httpURLConnection = (HttpURLConnection) endpoint.openConnection();
      try {
      httpURLConnection.setRequestMethod("POST");
      Set<String> headerNames = headers.keySet();
      if (headerNames != null) {
        for (String k : headerNames) {
          httpURLConnection.setRequestProperty(k, headers.get(k));
        }
      }

      // The method was set to POST just above, so this is always true. Output must be enabled
      // before getOutputStream is called.
      boolean urlConnectionMethodRequiresOutput =
          httpURLConnection.getRequestMethod().equals("POST")
              || httpURLConnection.getRequestMethod().equals("PUT");
      httpURLConnection.setDoOutput(urlConnectionMethodRequiresOutput);

      // Only a connect timeout of 60 s is set. Reads use the connection default.
      httpURLConnection.setConnectTimeout(60000);
      OutputStream out = new BufferedOutputStream(httpURLConnection.getOutputStream());
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
      try {
        writer.write(requestBody);
        writer.flush();
      } finally {
        writer.close();
      }
      out.close();

      // Read response
      StringBuilder buffer = new StringBuilder();
      // The body is read only for accepted status codes. Any other code reaches the handler with
      // an empty response string.
      if (CapiState.acceptedResponseCodes.contains(httpURLConnection.getResponseCode())) {
        BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
        try {
          String line;
          while ((line = in.readLine()) != null) {
            buffer.append(line);
          }
        } catch (Throwable t) {
          // Close the reader while keeping the original throwable, then rethrow it.
          RuntimeHelpers.closeFinally(in, t);
          throw t;
        }
        in.close();
      }
      String response = buffer.toString();
      // Print the response. (the result)
      LogCompanion.log(LogBehavior.APP_EVENTS,
          "CAPITransformerWebRequests",
          "\nResponse Received: \n%s\n%s",
          response,
          httpURLConnection.getResponseCode());
      handler.onResponse(response, httpURLConnection.getResponseCode());
      } finally {
        httpURLConnection.disconnect();
      }
    } catch (UnknownHostException e1) {
      LogCompanion.log(LogBehavior.APP_EVENTS, "CAPITransformerWebRequests",
          "Connection failed, retrying: \n%s", e1.toString());
      handler.onResponse(null, 503);
    } catch (IOException e2) {
      LogCompanion.log(LogBehavior.DEVELOPER_ERRORS,
          "CAPITransformerWebRequests",
          "Send to server failed: \n%s",
          e2.toString());
    }
  }

// ---- ActionRunnable.java lines 515-582 (loadEmojiTypeface (kind 25): androidx.emoji2 font loading internals (emoji2 is not served)) ----
/**
 * Load emoji typeface.
 */
private void loadEmojiTypeface() {
    final FontMetadataLoader c = (FontMetadataLoader) target;
    // With no callback, nobody is waiting for the result, so the font is not fetched.
    synchronized (c.lock) {
      if (c.callback == null) {
        return;
      }
    }

      try {
        FontInfo receiver = c.retrieveFontInfo();
        int r = receiver.resultCode;
        if (r == 2) {
          synchronized (c.lock) {
          }
        }

        // Any non-zero result code goes to the failure path below.
        if (r != 0) {
          throw new RuntimeException("fetchFonts result is not OK. (" + r + ")");
        }
        AppHelper emojiCompat;
        try {
          Method traceMethod = TraceHelper.traceMethod;
          Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
          Context context = c.context;
          FontInfo[] array = new FontInfo[1];
          array[0] = receiver;
          Typeface typeface = TypefaceFactory.impl.createFromFontInfo(context, array, 0);
          MappedByteBuffer byteBuffer = CompatUtils.mapFile(c.context, receiver.uri);
          // Both the typeface and the mapped font file are required.
          if (byteBuffer == null || typeface == null) {
            throw new RuntimeException("Unable to open file.");
          }
          // The finally blocks keep the trace sections balanced even when creation throws.
          try {
            Trace.beginSection("EmojiCompat.MetadataRepo.create");
            emojiCompat = new AppHelper(typeface, CommonUtils.readMetadata(byteBuffer));
          } finally {
            Trace.endSection();
          }
        } finally {
          Trace.endSection();
        }

        // The callback is read again under the lock because it can change while the font loads.
        synchronized (c.lock) {
          ErrorReporter callback = c.callback;
          if (callback != null) {
            callback.onLoaded(emojiCompat);
          }
        }

        c.cleanUp();
      } catch (Throwable t2) {
        synchronized (c.lock) {
          ErrorReporter callback = c.callback;
          if (callback != null) {
            callback.onFailed(t2);
          }
        }
        c.cleanUp();
      }
  }

// ---- ActionRunnable.java lines 644-645 (kind 3: library success callback (SuccessTask); kind 4: library event-flush task (ThreadHolder) -- unidentified internals) ----
        case 3: { ((SuccessTask) target).onSuccess(); return; }
        case 4: { ((ThreadHolder) target).flush(); return; }
// ---- ActionRunnable.java lines 741-880 (kind 7: androidx.dynamicanimation AnimationHandler frame callback (internal; dynamicanimation is not served)) ----
        case 7: {
          AnimationFrameHandler handler = (AnimationFrameHandler) ((AnimationFrameHandler) target).dispatcher.handler;
          // One frame time is used for every animation in this pass.
          long frameTime = SystemClock.uptimeMillis();
          ArrayList callbacks = handler.callbacks;
          long currentTime = SystemClock.uptimeMillis();
          for (int i = 0; i < callbacks.size(); i++) {
            SpringAnimator animation = (SpringAnimator) callbacks.get(i);
            if (animation == null) {
              continue;
            }
            SmallArrayMap delayedStartTimes = handler.delayedStartTimes;
            Long startTime = (Long) delayedStartTimes.get(animation);
            // A delayed animation is skipped until its start time has passed, and then its delay
            // entry is removed.
            if (startTime != null) {
              if (startTime >= currentTime) {
                continue;
              }
              delayedStartTimes.remove(animation);
            }
            long lastFrameTime = animation.lastFrameTime;
            // The first frame after a start only records the time and applies the current value.
            // Motion begins on the next frame.
            if (lastFrameTime == 0L) {
              animation.lastFrameTime = frameTime;
              animation.setPropertyValue(animation.value);
              continue;
            }
            animation.lastFrameTime = frameTime;
            float durationScale = SpringAnimator.getAnimationHandler().durationScale;
            // A duration scale of zero makes the step as long as possible, so the spring settles
            // in one frame. Otherwise elapsed time is divided by the scale: 16 ms at scale 0.5
            // becomes 32 ms.
            long deltaT = durationScale == 0.0F ? 2147483647L : (long) ((frameTime - lastFrameTime) / durationScale);
            boolean endRequested = animation.endRequested;
            float pendingPosition = animation.pendingPosition;
            boolean finished;
            if (endRequested) {
              if (pendingPosition != Float.MAX_VALUE) {
                animation.spring.finalPosition = pendingPosition;
                animation.pendingPosition = Float.MAX_VALUE;
              }
              animation.value = (float) animation.spring.finalPosition;
              animation.velocity = 0.0F;
              animation.endRequested = false;
              finished = true;
            } else {
              SpringModel spring = animation.spring;
              float value = animation.value;
              float velocity = animation.velocity;
              if (pendingPosition != Float.MAX_VALUE) {
                // Move half way with the old target, then the rest with the new one
                long halfDeltaT = deltaT / 2L;
                // When a new target is pending, the first half of the step runs toward the old
                // final position and the second half toward the new one.
                MotionState halfState = spring.update(value, velocity, halfDeltaT);
                SpringModel updatedSpring = animation.spring;
                updatedSpring.finalPosition = animation.pendingPosition;
                animation.pendingPosition = Float.MAX_VALUE;
                MotionState state = updatedSpring.update(halfState.value, halfState.velocity, halfDeltaT);
                animation.value = state.value;
                animation.velocity = state.velocity;
              } else {
                MotionState state = spring.update(value, velocity, deltaT);
                animation.value = state.value;
                animation.velocity = state.velocity;
              }
              animation.value = Math.max(animation.value, -3.4028235E38F);
              animation.value = Math.min(animation.value, Float.MAX_VALUE);
              float clampedValue = animation.value;
              float currentVelocity = animation.velocity;
              SpringModel currentSpring = animation.spring;
              // An animation ends only when both its speed and its distance to the final position
              // are below their thresholds. It then snaps exactly to the final position with zero
              // velocity.
              if (!(Math.abs(currentVelocity) < currentSpring.velocityThreshold)
                      || !(Math.abs(clampedValue - (float) currentSpring.finalPosition) < currentSpring.valueThreshold)) {
                finished = false;
              } else {
                animation.value = (float) animation.spring.finalPosition;
                animation.velocity = 0.0F;
                finished = true;
              }
            }
            animation.value = Math.min(animation.value, Float.MAX_VALUE);
            animation.value = Math.max(animation.value, -3.4028235E38F);
            animation.setPropertyValue(animation.value);
            if (finished) {
              ArrayList endListeners = animation.endListeners;
              animation.running = false;
              AnimationFrameHandler animationHandler = SpringAnimator.getAnimationHandler();
              animationHandler.delayedStartTimes.remove(animation);
              ArrayList handlerCallbacks = animationHandler.callbacks;
              int indexOf = handlerCallbacks.indexOf(animation);
              if (indexOf >= 0) {
                // Slots are nulled rather than removed so the indices of the loop above stay
                // valid. The list is compacted after the loop.
                handlerCallbacks.set(indexOf, null);
                animationHandler.listDirty = true;
              }
              animation.lastFrameTime = 0L;
              for (int k = 0; k < endListeners.size(); k++) {
                if (endListeners.get(k) != null) {
                  ThrowHelper.raise();
                  return;
                }
              }
              // Null listener slots are compacted from the end so that removals do not shift the
              // indices still to be visited.
              for (int k = endListeners.size() - 1; k >= 0; k--) {
                if (endListeners.get(k) == null) {
                  endListeners.remove(k);
                }
              }
            }
          }
          if (handler.listDirty) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
              if (callbacks.get(i) == null) {
                callbacks.remove(i);
              }
            }
            // On API 33 and later, the duration-scale listener is unregistered once no animations
            // remain.
            if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
              ImageLoader listenerHolder = handler.scaleListenerHolder;
              ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) listenerHolder.listener);
              listenerHolder.listener = null;
            }
            handler.listDirty = false;
          }
          // Keep requesting frames while any animation is still registered.
          if (callbacks.size() > 0) {
            FrameCallbackProvider provider = handler.provider;
            ActionRunnable frameRunnable = handler.frameRunnable;
            ((Choreographer) provider.choreographer).postFrameCallback(new FrameCallbackWrapper(frameRunnable));
          }
          return;
        }
// ---- ActionRunnable.java lines 896-900 (kind 9: Facebook SDK conversions API (sendCapiEvents)) ----
        case 9: {
          sendCapiEvents();
          return;
        }

// ---- ActionRunnable.java lines 902-921 (kind 11: Material CarouselLayoutManager (not in Material 1.4.0); kind 12: library state updater; kind 13: Facebook SDK event service; kind 14: library pending-runnable holder; kind 15: library scheduled task -- internals) ----
        case 11: { ((CarouselLayoutManager) target).p0(); return; }
        case 12: { ((StateUpdater) target).update(true); return; }
        case 13: {
          final ThreadHolder facebookEventService = (ThreadHolder) target ;
          // Once this class is in the crashed set, processing is skipped. Any throwable is handed
          // to the guard instead of propagating.
          if (!FacebookSdkCrashGuard.crashedClasses.contains(ThreadHolder.class)) {
            try {
              facebookEventService.process();
            } catch (Throwable th) {
              FacebookSdkCrashGuard.handleThrowable(th, ThreadHolder.class) ;
            }
          }
          return;
        }

        // The pending runnable runs at most once. It is cleared only after it returns, so it stays
        // set if it throws.
        case 14: { PendingRunnable pendingRunnable = ((PendingRunnable) target); Runnable runnable = pendingRunnable.pending; if (runnable != null) { runnable.run(); pendingRunnable.pending = null; } return; }
        case 15: { ScheduledTask.runTask(((ScheduledTask) target)); return; }
// ---- ActionRunnable.java lines 952-952 (kind 20: library pending update) ----
        case 20: { ((PendingUpdate) target).apply(); return; }
// ---- ActionRunnable.java lines 1048-1052 (kind 22: Material dropdown end icon (package-private delegate); kind 23: library state notifier; kind 24: library deferred result; kind 25: androidx.emoji2 font loader) ----
        // The end icon follows the actual popup state, and that state is remembered.
        case 22: { DropdownIconHelper helper = ((DropdownIconHelper) target); boolean isPopUpOpen = helper.autoCompleteTextView.isPopupShowing(); helper.updateEndIcon(isPopUpOpen); helper.popupShowing = isPopUpOpen; return; }
        case 23: { StateNotifier.notifyState(((StateNotifier) target)); return; }
        case 24: { DeferredResult deferred = (DeferredResult) target; deferred.receiver.accept(ResultFactory.create(deferred.input)); return; }
        case 25: { loadEmojiTypeface(); return; }
// ---- ActionRunnable.java lines 1056-1059 (default: kshoji USB-MIDI driver shutdown (library not served)) ----
        // Stopping sets the stop flag, interrupts the thread, and polls every 100 ms until it
        // exits, ignoring interrupts while waiting. The device sets are released after that, and
        // owner.driver is cleared even if the driver was not running.
        default: { DriverOwner owner = (DriverOwner) target; DeviceDriver driver = owner.driver; if (driver != null) { if (driver.running) { driver.running = false; UsbDeviceHolder cmds = ((DeviceConnection) driver.connection).thread; cmds.stopRequested = true; cmds.interrupt(); while (cmds.isAlive()) { try { Thread.sleep(100); } catch (InterruptedException ignored) {} } driver.connection = null; HashSet inputDevices = (HashSet) driver.inputDevices; if (inputDevices != null) { inputDevices.clear(); } driver.inputDevices = null; HashSet outputDevices = (HashSet) driver.outputDevices; if (outputDevices != null) { outputDevices.clear(); } driver.outputDevices = null; HashSet attachedDevices = (HashSet) driver.attachedDevices; if (attachedDevices != null) { attachedDevices.clear(); } driver.attachedDevices = null; } owner.driver = null; } return; }
// ---- ActionRunnable.java kind 6, line replaced by a direct call of the platform method
              MidiCompat.registerDeviceCallback(currentMidiManager, deviceCallback);
// ---- ActionRunnable.java kind 21, lines replaced: DisplayTestFragment names its renderer, staves
// and audio staffRenderer, scoreStaff..scoreStaff5, audioEngine/audioSession (timeline1..5 were renamed
// the same way); the display test's playback is written with the engine's session API ----
          d.renderer.setSize(d.layout.getWidth(), d.layout.getHeight());
          d.draw();

          d.task = d.taskRunner.start(false);
          d.task.then(new com.zalberio.completetrainerapps.fragments.DisplayTestCallback(0, d));
// ---- ActionRunnable.java, lines replaced to join other parts' names (BaseFragment.fragmentId, CRTActivity.setHelperIds,
// CustomDrillFragment.inProgram and customDrill, RhythmReadingFragment.applySilentMode) ----
        case 10: { ((ArcadeFragment) target).overlayHelper.show("overlay_helper_arcade_score"); return; }
          if (f.isValidating || f.validatedDrill != null) {
            NavigationManager.getInstance().popCustomDrills(f.host);
          } else {
            AppHelper.launchDrill(0, f.host, 0, null, null, null,
                    null, f.options.build(), false);
// ---- ActionRunnable.java kind 21, lines renamed to BarTimeline's names (timeSignatureOverride, rebuildCaches) ----
          d.scoreStaff.nextTimeSignature = bar.getTimeSignature();
          d.scoreStaff2.nextTimeSignature = bar.getTimeSignature();
          d.scoreStaff3.nextTimeSignature = bar.getTimeSignature();
          d.scoreStaff4.nextTimeSignature = bar.getTimeSignature();
          d.scoreStaff.finish();
          d.scoreStaff2.finish();
          d.scoreStaff3.finish();
          d.scoreStaff4.finish();
          d.scoreStaff5.finish();
