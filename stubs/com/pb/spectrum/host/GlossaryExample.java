// Example of the host's part (the host server itself is not here): loads the host's context from
// stubs/ and the module's context, signs users in, and prints what a few managers return.
package com.pb.spectrum.host;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.platform.server.config.glossary.AttributeDefinition;
import com.pb.spectrum.platform.server.config.glossary.AttributeTypeDefinition;
import com.pb.spectrum.platform.server.config.glossary.ComplexSchemaDefinition;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.platform.server.config.glossary.GlossaryEntityDefinitionHistory;
import com.pb.spectrum.platform.server.config.glossary.TagDefinition;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationManager;

import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class GlossaryExample {

    public static void main(String[] args) throws Exception {
        try (ClassPathXmlApplicationContext context =
                     new ClassPathXmlApplicationContext("host-context.xml", "glossary-context.xml")) {
            GlossaryConfigurationManager glossary =
                    context.getBean("glossaryConfigurationManager", GlossaryConfigurationManager.class);

            signIn("steward");
            EntityDefinition created = glossary.createGlossaryEntity(product());
            System.out.printf("steward created %s: key %s, version %s, %s%n", created.getName(),
                    created.getEntityKey(), created.getWorkflowEntity().getVersion(),
                    created.getWorkflowEntity().getStatus());
            EntityDefinition pending = glossary.publishGlossaryEntity(created.getEntityKey(), "Product",
                    WorkflowEntityAction.Publish, 0, "First version");
            System.out.printf("steward published it: %s at approval level %d%n",
                    pending.getWorkflowEntity().getStatus(),
                    pending.getWorkflowEntity().getCurrentApprovalLevel().getLevelNumber());

            signIn("approver");
            EntityDefinition published = glossary.publishGlossaryEntity(pending.getEntityKey(), "Product",
                    WorkflowEntityAction.Approve, 1, null);
            System.out.printf("approver approved it: key %s, version %s, %s%n", published.getEntityKey(),
                    published.getWorkflowEntity().getVersion(), published.getWorkflowEntity().getStatus());

            signIn("reader");
            for (EntityDefinition entity : glossary.listGlossaryEntities()) {
                System.out.printf("reader lists %s (%s)%n", entity.getName(), entity.getWorkflowEntity().getStatus());
            }
            List<GlossaryEntityDefinitionHistory> history = glossary.getGlossaryEntityHistory("Product");
            for (GlossaryEntityDefinitionHistory version : history) {
                System.out.printf("history of Product: version %s by %s, \"%s\"%n",
                        version.getEntityHistoryKey().getVersion(), version.getLastModifiedBy(),
                        version.getChangeDescription());
            }
        }
    }

    private static void signIn(String userName) {
        SecurityContextHolder.getContext()
                .setAuthentication(UsernamePasswordAuthenticationToken.authenticated(userName, null, List.of()));
    }

    private static EntityDefinition product() {
        EntityDefinition entity = new EntityDefinition();
        entity.setName("Product");
        entity.setDescription("An article that is sold");
        TagDefinition tag = new TagDefinition();
        tag.setName("Catalog");
        entity.getTags().add(tag);
        AttributeTypeDefinition text = new AttributeTypeDefinition();
        text.setName("String");
        AttributeDefinition title = new AttributeDefinition();
        title.setName("Title");
        title.setAttributeType(text);
        ComplexSchemaDefinition schema = new ComplexSchemaDefinition();
        schema.setAttributes(List.of(title));
        entity.setSchemaDefinition(schema);
        return entity;
    }
}
