// Stand-in for the completion framework's model profile id.
package ai.grazie.model.llm.profile

data class LLMProfileID(val id: String)
