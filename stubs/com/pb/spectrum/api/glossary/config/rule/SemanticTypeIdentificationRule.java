// Stand-in for the host server's glossary API (not available here): the type of a semantic type's
// identification rule. The module calls none of its members.
package com.pb.spectrum.api.glossary.config.rule;

public interface SemanticTypeIdentificationRule {
}
